/*
 * Integer view IDs, one public static int field each, used with findViewById to locate views
 * inside inflated layouts and with View.getId to tell which view raised an event. The fields are
 * not final, so they are not compile-time constants: they can't serve as switch case labels, and
 * code that compares them, as NearbyHalfBannerView.onClick does, uses if/else chains instead.
 * NearbyDynamicTitleView and NearbyHalfBannerView read three of them: dynamicTitleText,
 * halfBannerFirstImage and halfBannerSecondImage.
 */
package com.bralefen.nearby.live;

public final class R$id {
    public static int id_7f0a0c3a = 2131364922;
    public static int id_7f0a1f0c = 2131369740;
    public static int id_7f0a0c45 = 2131364933;
    public static int id_7f0a2066 = 2131370086;
    public static int id_7f0a0d0a = 2131365130;
    public static int id_7f0a2067 = 2131370087;
    public static int id_7f0a0d0d = 2131365133;
    public static int id_7f0a2124 = 2131370276;
    public static int id_7f0a0d1a = 2131365146;
    public static int id_7f0a0d74 = 2131365236;
    public static int id_7f0a0dad = 2131365293;
    public static int id_7f0a0dbd = 2131365309;
    public static int id_7f0a0e5d = 2131365469;
    public static int id_7f0a0e5e = 2131365470;
    public static int id_7f0a0ec6 = 2131365574;
    public static int id_7f0a1047 = 2131365959;
    public static int id_7f0a104a = 2131365962;
    public static int id_7f0a126e = 2131366510;
    public static int id_7f0a126f = 2131366511;
    public static int id_7f0a1270 = 2131366512;
    public static int id_7f0a1271 = 2131366513;
    public static int id_7f0a1274 = 2131366516;
    public static int id_7f0a1291 = 2131366545;
    public static int id_7f0a1296 = 2131366550;
    public static int id_7f0a12fe = 2131366654;
    public static int id_7f0a13f6 = 2131366902;
    public static int id_7f0a1689 = 2131367561;
    public static int id_7f0a168b = 2131367563;
    public static int id_7f0a173d = 2131367741;
    public static int id_7f0a17ed = 2131367917;
    public static int id_7f0a0075 = 2131361909;
    public static int id_7f0a1854 = 2131368020;
    public static int id_7f0a0194 = 2131362196;
    public static int id_7f0a1857 = 2131368023;
    public static int id_7f0a01a7 = 2131362215;
    public static int id_7f0a188f = 2131368079;
    public static int id_7f0a01e9 = 2131362281;
    public static int id_7f0a18da = 2131368154;
    public static int id_7f0a0225 = 2131362341;
    public static int id_7f0a1aa6 = 2131368614;
    public static int id_7f0a028a = 2131362442;
    public static int id_7f0a1b49 = 2131368777;
    public static int id_7f0a0296 = 2131362454;
    public static int id_7f0a1b4b = 2131368779;
    public static int id_7f0a0487 = 2131362951;
    public static int id_7f0a1b64 = 2131368804;
    public static int id_7f0a053a = 2131363130;
    public static int id_7f0a1bc7 = 2131368903;
    public static int id_7f0a058b = 2131363211;
    public static int id_7f0a1c26 = 2131368998;
    public static int id_7f0a05f9 = 2131363321;
    public static int id_7f0a1c88 = 2131369096;
    public static int id_7f0a0693 = 2131363475;
    public static int id_7f0a1ce9 = 2131369193;
    public static int id_7f0a078e = 2131363726;
    public static int id_7f0a1cf0 = 2131369200;
    public static int id_7f0a0881 = 2131363969;
    /**
     * NearbyDynamicTitleView looks this ID up right after inflating nearbyDynamicTitleLayout and
     * casts the result to TextView, so that layout must hold a TextView with this ID; otherwise
     * the cast or a later setTitle call throws.
     */
    public static int dynamicTitleText = 2131369240;
    public static int id_7f0a0886 = 2131363974;
    public static int id_7f0a1d19 = 2131369241;
    public static int id_7f0a08b5 = 2131364021;
    public static int id_7f0a1d1a = 2131369242;
    /**
     * Found in nearbyHalfBannerLayout and cast to ImageView; NearbyHalfBannerView.onClick maps a
     * click on a view with this ID to card index 0.
     */
    public static int halfBannerFirstImage = 2131364475;
    public static int id_7f0a1d1b = 2131369243;
    /**
     * Same role for the second image, which maps to card index 1; its value must differ from
     * halfBannerFirstImage, because onClick tests that ID first and a shared value would resolve
     * every click on either image to index 0.
     */
    public static int halfBannerSecondImage = 2131364476;
    public static int id_7f0a1d1e = 2131369246;
    public static int id_7f0a0c08 = 2131364872;
    public static int id_7f0a1d1f = 2131369247;
    public static int id_7f0a0c32 = 2131364914;
    public static int id_7f0a1d20 = 2131369248;
    public static int id_7f0a0c33 = 2131364915;
    public static int id_7f0a1d21 = 2131369249;
    public static int id_7f0a0c35 = 2131364917;
    public static int id_7f0a1d22 = 2131369250;
    public static int id_7f0a0c36 = 2131364918;
    public static int id_7f0a1d23 = 2131369251;
    public static int id_7f0a0c37 = 2131364919;
    public static int id_7f0a1d24 = 2131369252;
    public static int id_7f0a0c38 = 2131364920;
    public static int id_7f0a1d25 = 2131369253;
    public static int id_7f0a0c39 = 2131364921;
    public static int id_7f0a1ecd = 2131369677;
}
