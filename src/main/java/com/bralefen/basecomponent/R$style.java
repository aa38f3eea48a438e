/*
 * Holds three public static int fields, none final, all read at run time.
 */
package com.bralefen.basecomponent;

public final class R$style {
    public  static int a=2131951895;
    public  static int b=2131951991;
    public  static int c=2131951993;
}
