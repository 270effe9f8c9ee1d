/*
 * Wraps a subscriber profile reply and parses its "data" object into OverviewData.
 */
package com.braledor.easy_net_seller.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProfileViewModel {

    @SerializedName("data")
    @Expose
    private OverviewData data;

    public OverviewData getData() {
        return data;
    }

}
