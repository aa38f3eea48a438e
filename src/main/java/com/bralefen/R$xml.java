/*
 * Holds one mutable public static int field, xml_a, read elsewhere.
 */
package com.bralefen;

public final class R$xml {
  public static int xml_a = 2132148224;
}
