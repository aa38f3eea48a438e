package com.dratelix.livenessverify.network.mpass.biz.model;

/** Stand-in of the liveness SDK's core (com.dtf.face; not served): verifies nothing, holds only what the app's liveness layer calls. */
public class ZimInitGwResponse {
    public int retCodeSub;
    public int retMessageSub;
}
