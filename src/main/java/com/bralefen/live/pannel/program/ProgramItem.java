package com.bralefen.live.pannel.program;

import com.lidroid.xutils.BaseBean;

/**
 * One program of the anchor's program list (a performance the audience can order): its id, name,
 * remarks and the price in coins. A program request's answer parses into it (HttpParseBean).
 */
public class ProgramItem extends BaseBean {
    public String programId;
    public String programName;
    public String programRemarks;
    public int amount;
}
