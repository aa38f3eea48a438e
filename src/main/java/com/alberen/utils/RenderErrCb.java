package com.alberen.utils;

/** Receives render errors: an error code and a detail code, both negative. */
public interface RenderErrCb {
    void onErr(int err, int errEx);
}
