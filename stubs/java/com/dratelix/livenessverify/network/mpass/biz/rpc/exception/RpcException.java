package com.dratelix.livenessverify.network.mpass.biz.rpc.exception;

/** Stand-in of the liveness SDK's core (com.dtf.face; not served): verifies nothing, holds only what the app's liveness layer calls. */
public class RpcException {
    public static boolean hasOverRateException(Throwable arg0) { return false; }
}
