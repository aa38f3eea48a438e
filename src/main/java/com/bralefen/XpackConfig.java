package com.bralefen;

/**
 * Which package of the app this is. This build is the main app, not an Xpack package: the Xpack
 * switches are off and the package flag that requests send as "f" is "android_new" (the value
 * the app's own request code sends).
 */
public class XpackConfig {

    private static final boolean XPACK = false;
    private static final String PACKAGE_FLAG = "android_new";

    public static boolean isXpack() {
        return XPACK;
    }

    public static boolean isXpackMode() {
        return XPACK;
    }

    public static boolean isEnabled() {
        return XPACK;
    }

    /** Entering a party room from a prompt is offered only outside Xpack packages. */
    public static boolean isEnterProomEnabled() {
        return !XPACK;
    }

    /**
     * Whether a room message naming app appId is meant for this package. The main app takes every
     * message; an Xpack package takes only those that name no app (0).
     */
    public static boolean isCurrentApp(long appId) {
        return !XPACK || appId == 0;
    }

    public static String getFlag() {
        return PACKAGE_FLAG;
    }

    public static String getAppFlag() {
        return PACKAGE_FLAG;
    }

    public static String getPackageFlag() {
        return PACKAGE_FLAG;
    }

    public static String getPackageTag() {
        return PACKAGE_FLAG;
    }

    public static String getFParam() {
        return PACKAGE_FLAG;
    }

    public static String getFValue() {
        return PACKAGE_FLAG;
    }

    public static String getFlavor() {
        return PACKAGE_FLAG;
    }

    public static String getChannel() {
        return PACKAGE_FLAG;
    }

    public static String getFrom() {
        return PACKAGE_FLAG;
    }

    public static String getSource() {
        return PACKAGE_FLAG;
    }

    public static String a() {
        return PACKAGE_FLAG;
    }

    public static String appFlag() {
        return PACKAGE_FLAG;
    }
}
