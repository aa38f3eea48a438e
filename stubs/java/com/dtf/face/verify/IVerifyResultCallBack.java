package com.dtf.face.verify;

/** Stand-in of the liveness SDK's core (com.dtf.face; not served): verifies nothing, holds only what the app's liveness layer calls. */
public interface IVerifyResultCallBack {
    default void sendResAndExit(String s, String s2) {}
}
