/*
 * Wraps a list-of-profiles response: a status code, a value under the literal key "0", and a list
 * of ListProfiles entries decoded by Gson.
 */
package com.braledor.easy_net_seller.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UsersAvailableProfilesModel {

    @SerializedName("0")
    @Expose
    private Long _0;
    @SerializedName("status")
    @Expose
    private Long status;
    @SerializedName("data")
    @Expose
    private List<ListProfiles> data = null;

    public Long get0() {
        return _0;
    }

    public void set0(Long _0) {
        this._0 = _0;
    }

    public Long getStatus() {
        return status;
    }

    public void setStatus(Long status) {
        this.status = status;
    }

    public List<ListProfiles> getData() {
        return data;
    }

    public void setData(List<ListProfiles> data) {
        this.data = data;
    }

}
