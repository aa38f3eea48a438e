// Stand-in for the social library's settings: the app ids of the outside share services. The
// app's own registrations can't be had, so they are empty; the SDKs then find no app to hand to.
package com.rallavel.lib.asocial.constant;

public class Config {
    public static final String QQ_APP_ID = "";
    public static final String WX_APP_ID = "";
    public static final String WEIBO_APP_KEY = "";
}
