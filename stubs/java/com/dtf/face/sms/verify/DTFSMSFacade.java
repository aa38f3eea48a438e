package com.dtf.face.sms.verify;

import com.dtf.face.verify.ISMSResultCallback;

/** Stand-in of the liveness SDK's core (com.dtf.face; not served): verifies nothing, holds only what the app's liveness layer calls. */
public class DTFSMSFacade {
    public static boolean verify(android.content.Context context, String code, String phone, String zimId, Object extra) { return false; }
    public static void updateSMSCallback(ISMSResultCallback arg0) {}
}
