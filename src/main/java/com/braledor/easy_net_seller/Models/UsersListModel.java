/*
 * Wraps the users-list reply; UsersListActivity hands the list from getData straight to its
 * adapter.
 */
package com.braledor.easy_net_seller.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UsersListModel {

    @SerializedName("data")
    @Expose
    private List<UserData> data;

    public List<UserData> getData() {
        return data;
    }

}
