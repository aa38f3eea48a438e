package com.bralefen.live.pannel.program;

/**
 * One preset amount of the program form, as the stored list of program prices holds it
 * (PreferenceManager.getProgramPrices): the amount in coins and whether it is preselected (1).
 */
public class ProgramPrice {
    public int amount;
    public int selected;
}
