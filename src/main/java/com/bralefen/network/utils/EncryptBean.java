package com.bralefen.network.utils;

/** The network layer's name for {@link com.engine.utils.EncryptBean}. */
public class EncryptBean<T> extends com.engine.utils.EncryptBean<T> {
}
