package com.bralefen.live.pannel.program;

import java.util.List;

/**
 * The program list that the room's sync ("anchor_program_list") pushes to the audience; an empty
 * list takes the program sticker off the screen.
 */
public class ProgramSyncData {
    public List<ProgramItem> list;
}
