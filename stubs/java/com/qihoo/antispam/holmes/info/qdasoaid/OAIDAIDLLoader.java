package com.qihoo.antispam.holmes.info.qdasoaid;

import java.util.concurrent.TimeUnit;

/** Stand-in of the anti-fraud SDK's collectors (not served): collects nothing, holds only what the app calls. */
public class OAIDAIDLLoader {
    public static String getoaidSync(int arg0, TimeUnit arg1) { return null; }
}
