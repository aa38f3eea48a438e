package com.bralefen.virtualimage.request;

import com.bralefen.network.Request.JsonPostRequest;
import com.bralefen.network.Request.JsonRequestListener;

/**
 * The shopping cart's buy and give requests: a POST of the request info as JSON.
 */
public class VirtualCartBuyPostJsonRequest<T> extends JsonPostRequest {

    public VirtualCartBuyPostJsonRequest(String url, String postInfo, JsonRequestListener listener) {
        super(url, listener, postInfo);
    }
}
