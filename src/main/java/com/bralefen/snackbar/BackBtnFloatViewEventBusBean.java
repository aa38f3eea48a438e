package com.bralefen.snackbar;

/**
 * The float back button that a page asks the screens to show (posted on the event bus). Its state
 * is shared by every screen, so it is kept in static fields: whether it shows, its label or
 * picture (with the picture's size in dp, 0 for the default) and the link it goes back to.
 */
public class BackBtnFloatViewEventBusBean {
    public static boolean isShow;
    public static String backBtnName;
    public static String backImageUrl;
    public static String backUrl;
    public static int width;
    public static int height;

    public static void clear() {
        isShow = false;
        backBtnName = null;
        backImageUrl = null;
        backUrl = null;
        width = 0;
        height = 0;
    }
}
