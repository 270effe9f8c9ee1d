/*
 * Keeps "data" untyped, so Gson parses a JSON object there into a map and an array into a list.
 */
package com.braledor.easy_net_seller.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DashboardModel {

    @SerializedName("data")
    @Expose
    private Object data;

    public Object getData() {
        return data;
    }

}
