package com.bralefen.chip;

/**
 * The path of a falling chip (or red packet): start, pause and end as "x,y" screen fractions, and the
 * seconds of the fall to the pause, of the pause and of the fall after it.
 */
public class ChipGiftAnimation {
    public String start;
    public String pause;
    public String end;
    public float start_duration;
    public float pause_duration;
    public float end_duration;
}
