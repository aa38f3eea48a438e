/*
 * Holds three public static int values, set once by the static initializer when the class is first
 * initialized.
 */
package com.bralefen.knightgroup;

public final class R$dimen
{
    public static int dimenBottomMargin;
    public static int dimenLeftMargin;
    public static int dimenTopMargin;
    
    static {
        R$dimen.dimenLeftMargin = 2131100317;
        R$dimen.dimenBottomMargin = 2131100320;
        R$dimen.dimenTopMargin = 2131100321;
    }
}
