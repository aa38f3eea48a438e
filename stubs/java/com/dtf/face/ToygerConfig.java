package com.dtf.face;

import android.content.Context;
import antdigitalfacadeverify.LogUploader;
import com.dtf.face.api.IDTUIListener;
import com.dtf.face.entity.OCRResultCallBack;
import com.dtf.face.network.model.NetworkEnv;
import com.dtf.face.verify.IVerifyResultCallBack;

/**
 * Stand-in for the liveness SDK core's settings (the SDK is not served): it keeps the fragment
 * class that the app's extension registers for the Eleme-style verify screen. Nothing verifies.
 */
public class ToygerConfig {
    private static final ToygerConfig INSTANCE = new ToygerConfig();
    private Class<?> elemeFragmentClass;

    public static ToygerConfig getInstance() {
        return INSTANCE;
    }

    public void setElemeFragmentClass(Class<?> fragmentClass) {
        this.elemeFragmentClass = fragmentClass;
    }
    public static Context getContext() { return null; }
    public static NetworkEnv getNetworkEnv() { return null; }
    public static String getFlowCode() { return null; }
    public static String getGuardToken() { return null; }
    public static String getMultifactorCurrent() { return null; }
    public static String getMultifactorTotal() { return null; }
    public static String getNfcReadCount() { return null; }
    public static String getDeviceToken() { return null; }
    public static String getMultiFactorInfo() { return null; }
    public static String getRetMessageSub(String arg0) { return null; }
    public static IDTUIListener getUiCustomListener() { return null; }
    public static String getZimId() { return null; }
    public static boolean isEncrypted() { return false; }
    public static boolean isNfcVerify() { return false; }
    public static boolean isOcrEnabled() { return false; }
    public static boolean isUseVideo() { return false; }
    public static void reset() {}
    public static void setApplicationContext(Context arg0) {}
    public static void setChannel(String arg0) {}
    public static void setContext(Context arg0) {}
    public static void setCustomFragment(Class<?> arg0) {}
    public static void setCustomLoadingFragment(Class<?> arg0) {}
    public static String setCustomUIConfig(int arg0, String arg1) { return null; }
    public static void setDeviceLevel(int arg0) {}
    public static void setDisableFullScreen(boolean arg0) {}
    public static void setFaceOnly(boolean arg0) {}
    public static void setLandscape(boolean arg0) {}
    public static void setMetaInfo(String arg0) {}
    public static void setOcrResultCallBack(OCRResultCallBack arg0) {}
    public static void setOkHttpOpt(boolean arg0) {}
    public static void setTimeoutForInit(int arg0) {}
    public static void setTimeoutForVerify(int arg0) {}
    public static void setUiCustomListener(IDTUIListener arg0) {}
    public static void setUseVideo(boolean arg0) {}
    public static void setVerifyConfig(Object arg0) {}
    public static void setVerifyResultCallBack(IVerifyResultCallBack arg0) {}
    public static void setZimId(String arg0) {}
    public static void setSubCode(int arg0, int arg1) {}
}
