package com.bralefen.detail.gift;

/**
 * One step of the old gift panel's send chain (privilege level, virtual image, the send to the
 * server): it stops the send or hands the request on with chain.proceed.
 */
public interface GiftSendInterceptor {
    void intercept(GiftSendRequestChain chain);
}
