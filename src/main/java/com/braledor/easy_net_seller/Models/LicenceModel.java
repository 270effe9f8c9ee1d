/*
 * Wraps a licence reply and parses its "data" object into LicenceData, which is null when the key
 * is missing.
 */
package com.braledor.easy_net_seller.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LicenceModel {

    @SerializedName("data")
    @Expose
    private LicenceData data;

    public LicenceData getData() {
        return data;
    }

}
