/*
 * Exposes two methods to JavaScript in a WebView: one shows a short Toast, the other stores a
 * string in ApiUtils.PAYLOAD for the shared request code.
 */
package com.braledor.easy_net_seller.NetworkService;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

public class WebAppInterface {
    Context mContext;

    public WebAppInterface(Context context) {
        mContext = context;
    }

    @JavascriptInterface
    public void showToast(String str) {
        Toast.makeText(mContext, str, Toast.LENGTH_SHORT).show();
    }

    @JavascriptInterface
    public void getPlayload(String str) {
        ApiUtils.PAYLOAD = str;
    }

}
