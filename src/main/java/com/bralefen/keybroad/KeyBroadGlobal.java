package com.bralefen.keybroad;

/**
 * Written for the build: pixels that the keyboard panels add to the measured keyboard height. The
 * room's keyboard handle adds heightOffset to each non-zero height it reports, and the panel behind
 * the keyboard dialog adds bottomExtraHeight to its filler. Nothing sets them, so both stay 0.
 */
public class KeyBroadGlobal {

    public static int heightOffset = 0;

    public static int bottomExtraHeight = 0;
}
