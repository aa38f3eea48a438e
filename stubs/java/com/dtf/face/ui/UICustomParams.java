package com.dtf.face.ui;

/** Stand-in of the liveness SDK's core (com.dtf.face; not served): verifies nothing, holds only what the app's liveness layer calls. */
public class UICustomParams {
    public static boolean needFaceNotice;
    public static String topTip;
    public static boolean needPermissionToast;
    public static boolean openWebViewRender;
    public static String faceProgressColor;
    public static String ocrBottomButtonColor;
    public static long permissionToastDuration;
}
