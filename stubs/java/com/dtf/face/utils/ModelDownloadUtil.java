package com.dtf.face.utils;

import com.dtf.face.network.APICallback;
import java.util.List;

import android.content.Context;
import java.io.File;

/** Stand-in of the liveness SDK's core (com.dtf.face; not served): verifies nothing, holds only what the app's liveness layer calls. */
public class ModelDownloadUtil {
    public static File getFaceModelFile(Context arg0) { return null; }
    public static boolean isBuiltInModel(Context arg0) { return false; }
    public static void downloadModels(Context arg0, List<String> arg1, List<String> arg2, boolean arg3, APICallback<String> arg4) {}
}
