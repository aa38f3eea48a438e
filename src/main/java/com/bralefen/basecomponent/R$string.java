/*
 * Holds eleven public static int fields named a to k; none is final, so each read sees the field's
 * current value.
 */
package com.bralefen.basecomponent;

public final class R$string {
    public  static int a=2131296404;
    public  static int b=2131296405;
    public  static int c=2131296406;
    public  static int d=2131296533;
    public  static int e=2131296534;
    public  static int f=2131301239;
    public  static int g=2131301240;
    public  static int h=2131301241;
    public  static int i=2131301242;
    public  static int j=2131301411;
    public  static int k=2131301424;
}
