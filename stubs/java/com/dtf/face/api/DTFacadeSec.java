package com.dtf.face.api;

import android.content.Context;
import com.dtf.face.network.APICallback;

/** Stand-in of the liveness SDK's core (com.dtf.face; not served): verifies nothing, holds only what the app's liveness layer calls. */
public class DTFacadeSec {
    public static String initApdid(Context arg0, APICallback<String> arg1) { return null; }
}
