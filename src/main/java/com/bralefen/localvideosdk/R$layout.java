/*
 * Holds twelve public static int fields, each initialized to the number in its name; none is
 * final, so the values can be reassigned at run time.
 */
package com.bralefen.localvideosdk;

public final class R$layout {
    public static int layout_2131624007 = 2131624007;
    public static int layout_2131624082 = 2131624082;
    public static int layout_2131624083 = 2131624083;
    public static int layout_2131624177 = 2131624177;
    public static int layout_2131624274 = 2131624274;
    public static int layout_2131624337 = 2131624337;
    public static int layout_2131624777 = 2131624777;
    public static int layout_2131625375 = 2131625375;
    public static int layout_2131625377 = 2131625377;
    public static int layout_2131625378 = 2131625378;
    public static int layout_2131625379 = 2131625379;
    public static int layout_2131625973 = 2131625973;
}
