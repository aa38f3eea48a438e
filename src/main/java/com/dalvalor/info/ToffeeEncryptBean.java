package com.dalvalor.info;

/** The editor's name for {@link com.engine.utils.EncryptBean}: a JSON answer read into a bean. */
public class ToffeeEncryptBean<T> extends com.engine.utils.EncryptBean<T> {
}
