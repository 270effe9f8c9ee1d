/*
 * Login reply that keeps only the "token" string; Gson ignores any other keys in the JSON.
 */
package com.braledor.easy_net_seller.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LoginModel {

    @SerializedName("token")
    @Expose
    private String token;

    public String getToken() {
        return token;
    }

}
