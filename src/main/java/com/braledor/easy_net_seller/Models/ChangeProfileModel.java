/*
 * Result of a profile change request: a numeric "status" code with "message" and "error" texts,
 * each null if the reply leaves it out.
 */
package com.braledor.easy_net_seller.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ChangeProfileModel {

    /**
     * A boxed Long, so a missing status is null rather than zero.
     */
    @SerializedName("status")
    @Expose
    private Long status;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("error")
    @Expose
    private String error;

    public Long getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getError() {
        return error;
    }

}
