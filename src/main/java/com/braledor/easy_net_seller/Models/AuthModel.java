/*
 * Holds the signed-in account from an auth reply, namely the "client" object and the "permissions"
 * string list; Gson leaves either one null when it is missing.
 */
package com.braledor.easy_net_seller.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AuthModel {

    @SerializedName("client")
    @Expose
    private Client client;
    @SerializedName("permissions")
    @Expose
    private List<String> permissions;

    public Client getClient() {
        return client;
    }

    public List<String> getPermissions() {
        return permissions;
    }

}
