package com.dtf.face.network;

/** Stand-in of the liveness SDK's core (com.dtf.face; not served): verifies nothing, holds only what the app's liveness layer calls. */
public interface APICallback<T> {
    default void onError(String code, String msg, String url) {}
    default void onSuccess(T result) {}
}
