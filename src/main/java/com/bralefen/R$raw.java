/*
 * Holds two raw resource identifiers as public static int fields.
 */
package com.bralefen;

public final class R$raw {
   /**
    * Each value matches the number in its field name.
    */
   public static int raw_2131886098 = 2131886098;
   public static int raw_2131886099 = 2131886099;
}
