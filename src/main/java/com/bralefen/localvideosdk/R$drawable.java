/*
 * Holds eleven public static int fields, each equal to the number in its name; they are not final,
 * so their values are fixed only by these initializers.
 */
package com.bralefen.localvideosdk;

public final class R$drawable {
    public static int drawable_2131165457 = 2131165457;
    public static int drawable_2131165745 = 2131165745;
    public static int drawable_2131165746 = 2131165746;
    public static int drawable_2131165753 = 2131165753;
    public static int drawable_2131165755 = 2131165755;
    public static int drawable_2131165757 = 2131165757;
    public static int drawable_2131165761 = 2131165761;
    public static int drawable_2131165797 = 2131165797;
    public static int drawable_2131169342 = 2131169342;
    public static int drawable_2131170947 = 2131170947;
    public static int drawable_2131170948 = 2131170948;
}
