/*
 * Holds six public static int fields, each set to the number that ends its own name.
 */
package com.bralefen.localvideosdk;

public final class R$dimen {
    public static int dimen_2131100550 = 2131100550;
    public static int dimen_2131100551 = 2131100551;
    public static int dimen_2131100553 = 2131100553;
    public static int dimen_2131100995 = 2131100995;
    public static int dimen_2131101237 = 2131101237;
    public static int dimen_2131101331 = 2131101331;
}
