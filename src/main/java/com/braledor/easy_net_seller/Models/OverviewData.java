/*
 * A subscriber's overview, parsed from the "data" object of ProfileViewModel. It holds the account
 * names and phone, the balance and expiration as text, an on/off status flag, the profile name,
 * the last-online time and three remaining counters. Every field is a String or a boxed type, so
 * any key the reply leaves out stays null.
 */
package com.braledor.easy_net_seller.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OverviewData {

    @SerializedName("username")
    @Expose
    private String username;
    @SerializedName("firstname")
    @Expose
    private String firstname;
    @SerializedName("lastname")
    @Expose
    private String lastname;
    @SerializedName("phone")
    @Expose
    private String phone;
    @SerializedName("balance")
    @Expose
    private String balance;
    @SerializedName("expiration")
    @Expose
    private String expiration;
    /**
     * A Boolean, so it has three states: true, false, or null when absent; unboxing a null here
     * throws NullPointerException.
     */
    @SerializedName("status")
    @Expose
    private Boolean status;
    @SerializedName("profile_name")
    @Expose
    private String profileName;
    @SerializedName("last_online")
    @Expose
    private String lastOnline;
    /**
     * The remaining_* counters are parsed as Long, so whole numbers beyond the int range still
     * fit.
     */
    @SerializedName("remaining_rx")
    @Expose
    private Long remainingRx;
    @SerializedName("remaining_tx")
    @Expose
    private Long remainingTx;
    @SerializedName("remaining_rxtx")
    @Expose
    private Long remainingRxtx;

    public String getUsername() {
        return username;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public String getPhone() {
        return phone;
    }

    public String getBalance() {
        return balance;
    }

    public String getExpiration() {
        return expiration;
    }

    public Boolean getStatus() {
        return status;
    }

    public String getProfileName() {
        return profileName;
    }

    public String getLastOnline() {
        return lastOnline;
    }

    public Long getRemainingRx() {
        return remainingRx;
    }

    public Long getRemainingTx() {
        return remainingTx;
    }

    public Long getRemainingRxtx() {
        return remainingRxtx;
    }

}
