package com.dtf.face.verify;

import com.dtf.face.api.IDTUIListener;

/** Stand-in of the liveness SDK's core (com.dtf.face; not served): verifies nothing, holds only what the app's liveness layer calls. */
public interface ISMSResultCallback {
    default IDTUIListener getUiCustomListener() { return null; }
    default void sendResponse(String to, String s) {}
}
