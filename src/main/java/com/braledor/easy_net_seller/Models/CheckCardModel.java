/*
 * Reply to a card check: a numeric status, plus the card's details from "data" parsed into
 * CardData.
 */
package com.braledor.easy_net_seller.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CheckCardModel {

    @SerializedName("status")
    @Expose
    private Long status;
    @SerializedName("data")
    @Expose
    private CardData data;

    public Long getStatus() {
        return status;
    }

    public CardData getData() {
        return data;
    }

}
