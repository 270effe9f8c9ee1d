/*
 * Turns a string map into JSON text by building an org.json JSONObject from it.
 */
package com.braledor.easy_net_seller.NetworkService;

import java.util.HashMap;

import org.json.JSONObject;

public class JsonEncoder {
    HashMap map = new HashMap();
    JSONObject obj;
    public JsonEncoder(HashMap<String, String> hash) {
        // The default map is cleared and then replaced by the caller's map itself, so later
        // changes to that map show in the next getJson call.
        this.map.clear();
        this.map = hash;
    }

    public String getJson() {
        obj = new JSONObject(this.map);
        return obj.toString();
    }
}
