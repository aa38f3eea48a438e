package com.bralefen.live.pannel.program;

/**
 * One program of the anchor's program list (a performance the audience can order): its id, name,
 * remarks and the price in coins.
 */
public class ProgramItem {
    public String programId;
    public String programName;
    public String programRemarks;
    public int amount;
}
