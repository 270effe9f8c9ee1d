/*
 * Details of one prepaid card from a card check, all kept as the text values found in the JSON.
 */
package com.braledor.easy_net_seller.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CardData {

    @SerializedName("pin")
    @Expose
    private String pin;
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("value")
    @Expose
    private String value;
    /**
     * Who used the card and when; both stay null when the JSON leaves them out.
     */
    @SerializedName("used_by")
    @Expose
    private String usedBy;
    @SerializedName("used_at")
    @Expose
    private String usedAt;

    public String getPin() {
        return pin;
    }

    public String getStatus() {
        return status;
    }

    public String getValue() {
        return value;
    }

    public String getUsedBy() {
        return usedBy;
    }

    public String getUsedAt() {
        return usedAt;
    }

}
