package com.bralefen.live.layout.bean;

import java.util.List;

/** The seat layout's frame (the mic layout's "layout", read with Gson): one detail a seat. */
public class LayoutBean {

    public List<LayoutDetailsBean> details;
    /** The screen's proportions the percentages are taken from (0 when the screen's own). */
    public int screen_height_ratio;
    public int screen_width_ratio;

    public List<LayoutDetailsBean> getDetails() {
        return details;
    }

    public int getScreen_height_ratio() {
        return screen_height_ratio;
    }

    public int getScreen_width_ratio() {
        return screen_width_ratio;
    }
}
