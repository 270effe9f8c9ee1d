/*
 * Wraps an activation-details reply: the JSON "data" object is parsed into ActivateData and stays
 * null when the key is absent.
 */
package com.braledor.easy_net_seller.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ActivateDetailsModel {

    @SerializedName("data")
    @Expose
    private ActivateData data;

    public ActivateData getData() {
        return data;
    }

}
