/*
 * Holds three public static int fields, each set to the number in its own name.
 */
package com.bralefen.localvideosdk;

public final class R$anim {
    public static int anim_2130771988 = 2130771988;
    public static int anim_2130771989 = 2130771989;
    public static int anim_2130772077 = 2130772077;
}
