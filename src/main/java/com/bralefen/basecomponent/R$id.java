/*
 * Holds sixty-seven public static int fields with fixed initial values and no methods, and the
 * values rise with each declaration. The fields are not final, so their values are not inlined
 * into callers; each read goes to the field at run time, and an assignment anywhere is seen by
 * every later reader.
 */
package com.bralefen.basecomponent;

/**
 * The class is final, so it cannot be subclassed, but it declares no constructor and so still gets
 * a public default one; instances carry no state because every field is static.
 */
public final class R$id {
    public  static int a=2131363386;
    public  static int b=2131363730;
    public  static int c=2131364988;
    public  static int d=2131365098;
    public  static int e=2131365113;
    public  static int f=2131365114;
    public  static int g=2131365115;
    public  static int h=2131365119;
    public  static int i=2131365123;
    public  static int j=2131365124;
    public  static int k=2131365127;
    public  static int l=2131365140;
    public  static int m=2131365213;
    public  static int n=2131365231;
    public  static int o=2131365238;
    public  static int p=2131365245;
    public  static int q=2131365246;
    public  static int r=2131365273;
    public  static int s=2131365293;
    public  static int t=2131365998;
    public  static int u=2131366051;
    public  static int v=2131366083;
    public  static int w=2131366162;
    public  static int x=2131366280;
    public  static int y=2131366993;
    public  static int z=2131367698;
    /**
     * Once the lowercase names a to z are used up, naming continues with uppercase A to Z.
     */
    public  static int A=2131367716;
    public  static int B=2131367830;
    public  static int C=2131367893;
    public  static int D=2131367894;
    public  static int E=2131367895;
    public  static int F=2131368025;
    public  static int G=2131368026;
    public  static int H=2131368027;
    public  static int I=2131368125;
    public  static int J=2131368126;
    public  static int K=2131368127;
    public  static int L=2131368128;
    public  static int M=2131368129;
    public  static int N=2131368130;
    public  static int O=2131368131;
    public  static int P=2131368772;
    public  static int Q=2131368834;
    public  static int R=2131368866;
    public  static int S=2131368880;
    public  static int T=2131368881;
    public  static int U=2131368903;
    public  static int V=2131368948;
    public  static int W=2131369018;
    public  static int X=2131369041;
    public  static int Y=2131369093;
    public  static int Z=2131369100;
    /**
     * Past Z, names take a digit suffix, running from a0 through o0.
     */
    public  static int a0=2131369132;
    public  static int b0=2131369221;
    public  static int c0=2131369222;
    public  static int d0=2131369223;
    public  static int e0=2131369224;
    public  static int f0=2131369259;
    public  static int g0=2131369331;
    public  static int h0=2131369377;
    public  static int i0=2131369425;
    public  static int j0=2131369441;
    public  static int k0=2131369448;
    public  static int l0=2131369469;
    public  static int m0=2131369479;
    public  static int n0=2131369773;
    public  static int o0=2131370196;
}
