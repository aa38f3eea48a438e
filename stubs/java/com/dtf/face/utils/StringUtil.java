package com.dtf.face.utils;

import java.util.List;

/** Stand-in of the liveness SDK's core (com.dtf.face; not served): verifies nothing, holds only what the app's liveness layer calls. */
public class StringUtil {
    public static String join(List<String> arg0, String arg1) { return null; }
}
