package com.bralefen.live.pannel.program;

import java.util.List;

/** The anchor's program list as the program requests answer it. */
public class ProgramData {
    public List<ProgramItem> list;
}
