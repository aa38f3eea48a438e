/*
 * Holds ninety public static int values, named by single letters, upper and lower case, and by
 * those letters followed by a zero. A single static initializer sets every value once, when the
 * class is first initialized. The fields are only written here, never read.
 */
package com.bralefen.knightgroup;

/**
 * Final with only static members, so the class cannot be subclassed and its fields are reached
 * through the class name.
 */
public final class R$string
{
    /**
     * Declarations pair each letter with its zero-suffixed name. Each field starts at 0 and takes
     * its value from the static block, so this order has no effect on the values.
     */
    public static int A;
    public static int A0;
    public static int B;
    public static int B0;
    public static int C;
    public static int C0;
    public static int D;
    public static int D0;
    public static int E;
    public static int E0;
    public static int F;
    public static int F0;
    public static int G;
    public static int G0;
    public static int H;
    public static int H0;
    public static int I;
    public static int I0;
    public static int J;
    public static int J0;
    public static int K;
    public static int K0;
    public static int L;
    public static int L0;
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
     * Not final, so callers read the value at run time instead of having it inlined, and any
     * assignment elsewhere changes it for every later reader.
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
    public static int n0;
    public static int o;
    public static int o0;
    public static int p;
    public static int p0;
    public static int q;
    public static int q0;
    public static int r;
    public static int r0;
    public static int s;
    public static int s0;
    public static int t;
    public static int t0;
    public static int u;
    public static int u0;
    public static int v;
    public static int v0;
    public static int w;
    public static int w0;
    public static int x;
    public static int x0;
    public static int y;
    public static int y0;
    public static int z;
    public static int z0;
    
    static {
        // a, b and c are consecutive, 2131297066 to 2131297068. d jumps to 2131298240, a gap of
        // 1174, and from there the values rise more densely.
        R$string.a = 2131297066;
        R$string.b = 2131297067;
        R$string.c = 2131297068;
        R$string.d = 2131298240;
        R$string.e = 2131298241;
        R$string.f = 2131298242;
        R$string.g = 2131298246;
        R$string.h = 2131298255;
        R$string.i = 2131298257;
        R$string.j = 2131298258;
        R$string.k = 2131298273;
        R$string.l = 2131298274;
        R$string.m = 2131298276;
        R$string.n = 2131298277;
        R$string.o = 2131298278;
        R$string.p = 2131298281;
        R$string.q = 2131298282;
        R$string.r = 2131298283;
        R$string.s = 2131298284;
        R$string.t = 2131298285;
        R$string.u = 2131298286;
        R$string.v = 2131298287;
        R$string.w = 2131298288;
        R$string.x = 2131298289;
        R$string.y = 2131298290;
        // z is 2131298291 and A is 2131298292, so the run carries on unbroken from lower to upper
        // case.
        R$string.z = 2131298291;
        R$string.A = 2131298292;
        R$string.B = 2131298293;
        R$string.C = 2131298294;
        R$string.D = 2131298296;
        R$string.E = 2131298297;
        R$string.F = 2131298299;
        R$string.G = 2131298300;
        R$string.H = 2131298316;
        R$string.I = 2131298319;
        R$string.J = 2131298320;
        R$string.K = 2131298321;
        R$string.L = 2131298322;
        R$string.M = 2131298323;
        R$string.N = 2131298348;
        R$string.O = 2131298349;
        R$string.P = 2131298350;
        R$string.Q = 2131298351;
        R$string.R = 2131298352;
        R$string.S = 2131298353;
        R$string.T = 2131298355;
        R$string.U = 2131298362;
        R$string.V = 2131298363;
        R$string.W = 2131298368;
        R$string.X = 2131298371;
        R$string.Y = 2131298373;
        R$string.Z = 2131298374;
        // The zero-suffixed names start here with a0 = 2131298376, two above Z, and keep rising in
        // assignment order.
        R$string.a0 = 2131298376;
        R$string.b0 = 2131298377;
        R$string.c0 = 2131298379;
        R$string.d0 = 2131298386;
        R$string.e0 = 2131298387;
        R$string.f0 = 2131298388;
        R$string.g0 = 2131298389;
        R$string.h0 = 2131298390;
        R$string.i0 = 2131298391;
        R$string.j0 = 2131298392;
        R$string.k0 = 2131298393;
        R$string.l0 = 2131298394;
        R$string.m0 = 2131298395;
        R$string.n0 = 2131298396;
        R$string.o0 = 2131298397;
        R$string.p0 = 2131298402;
        R$string.q0 = 2131298403;
        R$string.r0 = 2131298404;
        R$string.s0 = 2131298405;
        R$string.t0 = 2131298409;
        R$string.u0 = 2131298410;
        R$string.v0 = 2131298411;
        R$string.w0 = 2131298415;
        // The gaps grow near the end. w0 is 2131298415, x0 is 2131298532 and y0 is 2131298818.
        R$string.x0 = 2131298532;
        R$string.y0 = 2131298818;
        R$string.z0 = 2131298823;
        // z0 through G0 are consecutive again, 2131298823 to 2131298830.
        R$string.A0 = 2131298824;
        R$string.B0 = 2131298825;
        R$string.C0 = 2131298826;
        R$string.D0 = 2131298827;
        R$string.E0 = 2131298828;
        R$string.F0 = 2131298829;
        R$string.G0 = 2131298830;
        // H0 through L0 are spread widely, from 2131299864 up to L0 = 2131302118, a span of 2254.
        // L0 holds the largest value in the class, and no two fields share a value.
        R$string.H0 = 2131299864;
        R$string.I0 = 2131300099;
        R$string.J0 = 2131300101;
        R$string.K0 = 2131301406;
        R$string.L0 = 2131302118;
    }
}
