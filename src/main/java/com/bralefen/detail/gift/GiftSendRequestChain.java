package com.bralefen.detail.gift;

import java.util.List;

/** Runs a send through the panel's send interceptors in list order; the last one sends. */
public class GiftSendRequestChain {
    public final GiftSendRequest request;
    private final int index;
    private final List<GiftSendInterceptor> interceptors;

    public GiftSendRequestChain(int index, List<GiftSendInterceptor> interceptors, GiftSendRequest request) {
        this.index = index;
        this.interceptors = interceptors;
        this.request = request;
    }

    public void proceed(GiftSendRequest request) {
        if (interceptors != null && index < interceptors.size()) {
            interceptors.get(index).intercept(new GiftSendRequestChain(index + 1, interceptors, request));
        }
    }
}
