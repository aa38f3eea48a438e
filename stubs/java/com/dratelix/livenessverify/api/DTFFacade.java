// Stand-in for the face-liveness verification SDK's entry (com.dratelix.livenessverify, served by
// no registry; a whole camera and liveness engine). This host has no such engine: install sets
// nothing up, getMetaInfos gives no device meta info (null), and verify hands no face over, ending
// the session at once with an empty response. Whether a user is verified stays the server's call.
package com.dratelix.livenessverify.api;

import android.content.Context;

import java.util.HashMap;

public class DTFFacade {

    public DTFFacade(Context context) {
    }

    public static void install(Context context) {
    }

    public static String getMetaInfos(Context context) {
        return null;
    }

    public void verify(String certifyId, boolean faceOnly, HashMap<String, String> params, DTFCallback callback) {
        callback.response(new DTFResponse());
    }
}
