// Stand-in for the web mall's pay manager (com.bralefen.payment.MallPayManager), which the first
// commit lacks: it pays through outside billing services, which can't be had. Every pay request is
// answered unpaid: the page's callback hears {"errno": -1, "errmsg": "..."}.
package com.bralefen.payment;

import android.app.Activity;

import com.bralefen.webview.CommonWebView;

import org.json.JSONObject;

public class MallPayManager {

    /** Where the pay request comes from. */
    public enum FROM { H5 }

    private CommonWebView webView;

    public MallPayManager(Activity activity, FROM from, CommonWebView webView) {
        this.webView = webView;
    }

    public void pay(JSONObject params, String callbackId) {
        if (webView == null) {
            return;
        }
        JSONObject result = new JSONObject();
        try {
            result.put("errno", -1);
            result.put("errmsg", "payment is not available");
        } catch (Exception e) {
            // put never fails for these values
        }
        webView.callbackJS(callbackId, result);
    }

    public void destroy() {
        webView = null;
    }
}
