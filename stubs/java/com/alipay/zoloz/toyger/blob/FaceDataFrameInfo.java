package com.alipay.zoloz.toyger.blob;

/** Stand-in of the liveness SDK's core (com.dtf.face; not served): verifies nothing, holds only what the app's liveness layer calls. */
public class FaceDataFrameInfo {
    public static boolean info_got;
    public static String info_cache;
}
