/*
 * Holds twenty-two public static int fields named a to v, each set to a fixed value when the class
 * loads. None is final, so the values are not compile-time constants: code that uses them reads
 * the field at run time, and any assignment changes what every later reader sees.
 */
package com.bralefen.basecomponent;

public final class R$drawable {
    public  static int a=2131166200;
    public  static int b=2131166209;
    public  static int c=2131166907;
    public  static int d=2131166916;
    public  static int e=2131166917;
    public  static int f=2131166925;
    public  static int g=2131166926;
    public  static int h=2131166928;
    public  static int i=2131166929;
    public  static int j=2131166930;
    public  static int k=2131166931;
    public  static int l=2131167399;
    public  static int m=2131167620;
    public  static int n=2131168562;
    public  static int o=2131168983;
    public  static int p=2131168984;
    public  static int q=2131169800;
    public  static int r=2131169941;
    public  static int s=2131169942;
    public  static int t=2131169961;
    public  static int u=2131170617;
    public  static int v=2131171012;
}
