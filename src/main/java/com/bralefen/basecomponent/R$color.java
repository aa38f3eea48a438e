/*
 * Holds three public static int fields; none is final, so callers read their current values.
 */
package com.bralefen.basecomponent;

public final class R$color {
    public  static int a=2131558517;
    public  static int b=2131560033;
    public  static int c=2131560139;
}
