/*
 * Integer IDs of layout resources, as non-final public static int fields that get passed to
 * LayoutInflater.inflate.
 */
package com.bralefen.nearby.live;

public final class R$layout {
    public static int layout_7f0e01d4 = 2131624404;
    public static int layout_7f0e01e2 = 2131624418;
    public static int layout_7f0e0238 = 2131624504;
    public static int layout_7f0e0274 = 2131624564;
    public static int layout_7f0e0275 = 2131624565;
    public static int layout_7f0e0358 = 2131624792;
    public static int layout_7f0e059d = 2131625373;
    public static int layout_7f0e0623 = 2131625507;
    public static int layout_7f0e0624 = 2131625508;
    public static int layout_7f0e0625 = 2131625509;
    public static int layout_7f0e0627 = 2131625511;
    public static int layout_7f0e0628 = 2131625512;
    public static int layout_7f0e0629 = 2131625513;
    public static int layout_7f0e062a = 2131625514;
    public static int layout_7f0e062b = 2131625515;
    public static int layout_7f0e062c = 2131625516;
    public static int layout_7f0e062f = 2131625519;
    public static int layout_7f0e0630 = 2131625520;
    public static int layout_7f0e07fb = 2131625979;
    /**
     * Inflated by NearbyDynamicTitleView into itself; it must supply the dynamicTitleText TextView
     * that the view caches.
     */
    public static int nearbyDynamicTitleLayout = 2131626063;
    /**
     * Inflated by NearbyHalfBannerView into itself; the two image views' parent must hand out
     * LinearLayout.LayoutParams, such as a LinearLayout does, since adjustLayoutParams casts their
     * params to that type.
     */
    public static int nearbyHalfBannerLayout = 2131626064;
    public static int layout_7f0e0851 = 2131626065;
    public static int layout_7f0e0853 = 2131626067;
    public static int layout_7f0e0855 = 2131626069;
    public static int layout_7f0e0856 = 2131626070;
    public static int layout_7f0e0865 = 2131626085;
}
