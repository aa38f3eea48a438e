package com.dalvalor.network;

import com.bralefen.network.HttpConstant;

/** The editor's material server addresses. */
public class ToffeeNetworkUrls {
    public static final String FACEU_LIST_GET = HttpConstant.Faceu.FACEU_LIST_GET;
}
