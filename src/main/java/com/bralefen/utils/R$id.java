/*
 * Holds one integer resource id in a public, non-final static field.
 */
package com.bralefen.utils;

public final class R$id {
    public static int resId = 2131366275;
}
