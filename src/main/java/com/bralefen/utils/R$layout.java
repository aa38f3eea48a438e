/*
 * Holds the integer layoutRes in a public, non-final static field.
 */
package com.bralefen.utils;

public final class R$layout {
    public static int layoutRes = 2131625884;
}
