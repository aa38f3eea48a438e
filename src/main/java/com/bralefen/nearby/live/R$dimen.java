/*
 * Integer IDs of dimension resources, held as mutable public static int fields.
 */
package com.bralefen.nearby.live;

public final class R$dimen {
    public static int dimen_7f0604bb = 2131100859;
    public static int dimen_7f0604bc = 2131100860;
    public static int dimen_7f0604bd = 2131100861;
    public static int dimen_7f0604d5 = 2131100885;
}
