/*
 * Integer IDs of string resources as non-final public static int fields; callers turn each into
 * text through a Context or Resources, for example with getString.
 */
package com.bralefen.nearby.live;

public final class R$string {
    public static int string_7f090099 = 2131296409;
    public static int string_7f09009c = 2131296412;
    public static int string_7f09009d = 2131296413;
    public static int string_7f09009e = 2131296414;
    public static int string_7f0900a1 = 2131296417;
    public static int string_7f0901fa = 2131296762;
    public static int string_7f0909d5 = 2131298773;
    public static int string_7f090ec6 = 2131300038;
    public static int string_7f090eca = 2131300042;
    public static int string_7f090ed6 = 2131300054;
    public static int string_7f0914f2 = 2131301618;
}
