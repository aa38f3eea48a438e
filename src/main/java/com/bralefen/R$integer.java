/*
 * Holds one integer resource identifier as a public static field.
 */
package com.bralefen;

public final class R$integer {
   /**
    * Not final, so other code can reassign this value.
    */
   public static int integer_2131427366 = 2131427366;
}
