/*
 * Holds thirty-five public static int values named by single letters. All of them are assigned in
 * one static initializer, which the JVM runs once, when the class is first initialized, before any
 * outside read of a field returns.
 */
package com.bralefen.knightgroup;

/**
 * Being final with only static members, the class cannot be subclassed, and its fields are read
 * through the class name.
 */
public final class R$drawable
{
    /**
     * The fields are not final, so they are not compile-time constants: callers read them at run
     * time, and any code may overwrite one, which changes what every later reader sees.
     */
    public static int A;
    public static int B;
    public static int C;
    public static int D;
    public static int E;
    public static int F;
    public static int G;
    public static int H;
    public static int I;
    public static int a;
    public static int b;
    public static int c;
    public static int d;
    public static int e;
    public static int f;
    public static int g;
    public static int h;
    public static int i;
    public static int j;
    public static int k;
    public static int l;
    public static int m;
    public static int n;
    public static int o;
    public static int p;
    public static int q;
    public static int r;
    public static int s;
    public static int t;
    public static int u;
    public static int v;
    public static int w;
    public static int x;
    public static int y;
    public static int z;
    
    static {
        // Values rise with assignment order, a through z and then A through I, and no two are
        // equal; a and b are one apart (2131165548, 2131165549), and the gaps widen toward I.
        R$drawable.a = 2131165548;
        R$drawable.b = 2131165549;
        R$drawable.c = 2131167374;
        R$drawable.d = 2131167380;
        R$drawable.e = 2131167385;
        R$drawable.f = 2131167387;
        R$drawable.g = 2131167498;
        R$drawable.h = 2131167499;
        R$drawable.i = 2131167654;
        R$drawable.j = 2131167655;
        R$drawable.k = 2131167656;
        R$drawable.l = 2131167669;
        R$drawable.m = 2131167670;
        R$drawable.n = 2131167673;
        R$drawable.o = 2131167683;
        R$drawable.p = 2131167685;
        R$drawable.q = 2131167702;
        R$drawable.r = 2131167703;
        R$drawable.s = 2131167704;
        R$drawable.t = 2131167705;
        R$drawable.u = 2131167706;
        R$drawable.v = 2131167711;
        R$drawable.w = 2131167712;
        R$drawable.x = 2131167713;
        R$drawable.y = 2131167714;
        R$drawable.z = 2131167716;
        R$drawable.A = 2131167719;
        R$drawable.B = 2131167720;
        R$drawable.C = 2131167722;
        R$drawable.D = 2131167723;
        R$drawable.E = 2131167726;
        R$drawable.F = 2131167727;
        R$drawable.G = 2131170297;
        R$drawable.H = 2131170300;
        R$drawable.I = 2131170344;
    }
}
