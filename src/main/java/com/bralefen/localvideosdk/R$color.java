/*
 * Holds nine public static int fields whose values equal the numbers in their names; none is
 * final, so any code can reassign them.
 */
package com.bralefen.localvideosdk;

public final class R$color {
    public static int color_2131558471 = 2131558471;
    public static int color_2131558517 = 2131558517;
    public static int color_2131559880 = 2131559880;
    public static int color_2131559888 = 2131559888;
    public static int color_2131559889 = 2131559889;
    public static int color_2131560006 = 2131560006;
    public static int color_2131560033 = 2131560033;
    public static int color_2131560137 = 2131560137;
    public static int color_2131560139 = 2131560139;
}
