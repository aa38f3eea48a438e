package com.welsatix.utils;

import android.content.Context;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Small helpers of the engine layer: string and number checks, rounding for JSON output, the
 * calling method's name for logs and the application context.
 */
public class MTUtils {

    private MTUtils() {
    }

    /** True for a string with at least one character. */
    public static boolean isValidString(String s) {
        return s != null && s.length() > 0;
    }

    /** True for a finite number (not NaN, not infinite). */
    public static boolean isValidValue(float value) {
        return !Float.isNaN(value) && !Float.isInfinite(value);
    }

    /** The value rounded half up to 5 decimals, e.g. 0.123456f gives 0.12346. */
    public static double formatDecimal5(float value) {
        if (!isValidValue(value)) {
            return 0;
        }
        return new BigDecimal(Float.toString(value)).setScale(5, RoundingMode.HALF_UP).doubleValue();
    }

    /** "Class.method(line)" of the method that called the caller of this method. */
    public static String getFunctionName() {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        // [0] getStackTrace, [1] getFunctionName, [2] the logger, [3] the code that logs
        int index = Math.min(3, stack.length - 1);
        if (index < 0) {
            return "";
        }
        StackTraceElement e = stack[index];
        String cls = e.getClassName();
        return cls.substring(cls.lastIndexOf('.') + 1) + "." + e.getMethodName() + "(" + e.getLineNumber() + ")";
    }

    /** The running application's context, or null before the application exists. */
    public static Context getContext() {
        try {
            Object app = Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return (Context) app;
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }
}
