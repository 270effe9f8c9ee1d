/*
 * The signed-in seller's account fields from AuthModel's "client" object; the first name appears
 * in the service-activation notifications.
 */
package com.braledor.easy_net_seller.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Client {

    @SerializedName("firstname")
    @Expose
    private String firstname;
    @SerializedName("lastname")
    @Expose
    private String lastname;
    /**
     * The balance arrives as text, while reward_points is parsed as a number.
     */
    @SerializedName("balance")
    @Expose
    private String balance;
    @SerializedName("reward_points")
    @Expose
    private Long rewardPoints;

    public String getFirstname() {
        return firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public String getBalance() {
        return balance;
    }

    public Long getRewardPoints() {
        return rewardPoints;
    }

}
