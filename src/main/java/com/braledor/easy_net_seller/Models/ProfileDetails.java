/*
 * Holds the "name" field of a profile reply; Gson leaves it null when it is absent.
 */
package com.braledor.easy_net_seller.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProfileDetails {

    @SerializedName("name")
    @Expose
    private String name;

    public String getName() {
        return name;
    }

}
