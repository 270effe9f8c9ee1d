/*
 * Carries one string as the request body for APIService's POST and PUT calls.
 */
package com.braledor.easy_net_seller.NetworkService;

public class PayloadBody {
    String payload;

    public PayloadBody(String str) {
        this.payload = str;
    }
}
