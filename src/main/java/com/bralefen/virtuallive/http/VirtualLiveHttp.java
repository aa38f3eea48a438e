package com.bralefen.virtuallive.http;

import com.bralefen.network.HttpConstant;

/**
 * Server addresses of the virtual-live features, on the app's backend like those of HttpConstant
 * ("https://" + HOST + "/Group/NAME"), kept apart so that they can move on their own.
 */
public class VirtualLiveHttp {

    /**
     * Party-room calls of virtual live.
     */
    public static class Proom {
        /** Joins a party-room seat as a virtual image. */
        public static final String a = "https://" + HttpConstant.API_HOST + "/VirtualLive/a";
    }
}
