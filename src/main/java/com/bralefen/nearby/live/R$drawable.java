/*
 * Integer IDs of drawable resources, kept in non-final static fields so each reader fetches the
 * value at run time.
 */
package com.bralefen.nearby.live;

public final class R$drawable {
    public static int drawable_7f070830 = 2131167280;
    public static int drawable_7f0708bf = 2131167423;
    public static int drawable_7f070df0 = 2131168752;
    public static int drawable_7f070df3 = 2131168755;
    public static int drawable_7f070df4 = 2131168756;
    public static int drawable_7f071414 = 2131170324;
}
