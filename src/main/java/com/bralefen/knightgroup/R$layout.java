/*
 * Holds sixty-five public static int values, named by single letters and by letters followed by a
 * zero. A static initializer sets every one of them once, when the class is first initialized.
 * Nothing in this class reads the fields; it only writes them.
 */
package com.bralefen.knightgroup;

/**
 * Final with only static members, so the class cannot be subclassed and its fields are reached
 * through the class name.
 */
public final class R$layout
{
    /**
     * These are not final, so each read happens at run time rather than being inlined into
     * callers, and any code that assigns one changes the value for every later reader.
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
    public static int J;
    public static int K;
    public static int L;
    public static int M;
    public static int N;
    public static int O;
    public static int P;
    public static int Q;
    public static int R;
    public static int S;
    public static int T;
    public static int U;
    public static int V;
    public static int W;
    public static int X;
    public static int Y;
    public static int Z;
    /**
     * The names with a trailing zero, a0 through m0, are assigned after Z and carry on the same
     * rising sequence of values.
     */
    public static int a;
    public static int a0;
    public static int b;
    public static int b0;
    public static int c;
    public static int c0;
    public static int d;
    public static int d0;
    public static int e;
    public static int e0;
    public static int f;
    public static int f0;
    public static int g;
    public static int g0;
    public static int h;
    public static int h0;
    public static int i;
    public static int i0;
    public static int j;
    public static int j0;
    public static int k;
    public static int k0;
    public static int l;
    public static int l0;
    public static int m;
    public static int m0;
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
        // Values rise in assignment order. a through l are consecutive, from 2131624056 to
        // 2131624067, and m then jumps by 6 to 2131624073.
        R$layout.a = 2131624056;
        R$layout.b = 2131624057;
        R$layout.c = 2131624058;
        R$layout.d = 2131624059;
        R$layout.e = 2131624060;
        R$layout.f = 2131624061;
        R$layout.g = 2131624062;
        R$layout.h = 2131624063;
        R$layout.i = 2131624064;
        R$layout.j = 2131624065;
        R$layout.k = 2131624066;
        R$layout.l = 2131624067;
        R$layout.m = 2131624073;
        R$layout.n = 2131624449;
        R$layout.o = 2131624472;
        R$layout.p = 2131624475;
        R$layout.q = 2131624476;
        R$layout.r = 2131624477;
        R$layout.s = 2131624478;
        R$layout.t = 2131624721;
        R$layout.u = 2131624752;
        R$layout.v = 2131624754;
        R$layout.w = 2131624755;
        R$layout.x = 2131624756;
        R$layout.y = 2131624757;
        // z is 2131625007 and A is 2131625008, so the consecutive run carries on across the change
        // from lower to upper case.
        R$layout.z = 2131625007;
        R$layout.A = 2131625008;
        R$layout.B = 2131625072;
        R$layout.C = 2131625073;
        R$layout.D = 2131625074;
        R$layout.E = 2131625075;
        R$layout.F = 2131625076;
        R$layout.G = 2131625077;
        R$layout.H = 2131625078;
        R$layout.I = 2131625079;
        R$layout.J = 2131625080;
        R$layout.K = 2131625081;
        R$layout.L = 2131625082;
        R$layout.M = 2131625083;
        R$layout.N = 2131625129;
        // O through T are again consecutive, 2131625219 to 2131625224. U skips one value to
        // 2131625226.
        R$layout.O = 2131625219;
        R$layout.P = 2131625220;
        R$layout.Q = 2131625221;
        R$layout.R = 2131625222;
        R$layout.S = 2131625223;
        R$layout.T = 2131625224;
        R$layout.U = 2131625226;
        R$layout.V = 2131625259;
        R$layout.W = 2131625264;
        R$layout.X = 2131625265;
        R$layout.Y = 2131625266;
        R$layout.Z = 2131625267;
        // a0 through m0 end the block, and m0 holds the largest value here, 2131626042. No value
        // repeats, so any two fields in this class can be told apart by value alone.
        R$layout.a0 = 2131625269;
        R$layout.b0 = 2131625270;
        R$layout.c0 = 2131625271;
        R$layout.d0 = 2131625272;
        R$layout.e0 = 2131625273;
        R$layout.f0 = 2131625286;
        R$layout.g0 = 2131625643;
        R$layout.h0 = 2131625684;
        R$layout.i0 = 2131626038;
        R$layout.j0 = 2131626039;
        R$layout.k0 = 2131626040;
        R$layout.l0 = 2131626041;
        R$layout.m0 = 2131626042;
    }
}
