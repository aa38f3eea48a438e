/*
 * Holds twenty-six public static int fields named a to z, set once when the class is first loaded.
 * They are not final, so readers fetch the current value at run time rather than a copy fixed at
 * compile time, and reassigning one affects every caller that reads it later.
 */
package com.bralefen.basecomponent;

public final class R$layout {
    public  static int a=2131624371;
    public  static int b=2131624376;
    public  static int c=2131624380;
    public  static int d=2131624443;
    public  static int e=2131624451;
    public  static int f=2131624452;
    public  static int g=2131624581;
    public  static int h=2131624582;
    public  static int i=2131624583;
    public  static int j=2131624836;
    public  static int k=2131624875;
    public  static int l=2131624984;
    public  static int m=2131625038;
    public  static int n=2131625120;
    public  static int o=2131625130;
    public  static int p=2131625131;
    public  static int q=2131625157;
    public  static int r=2131625158;
    public  static int s=2131625159;
    public  static int t=2131625162;
    public  static int u=2131625323;
    public  static int v=2131625324;
    public  static int w=2131625371;
    public  static int x=2131625765;
    public  static int y=2131625941;
    public  static int z=2131625942;
}
