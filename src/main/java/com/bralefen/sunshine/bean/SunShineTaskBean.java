package com.bralefen.sunshine.bean;

import java.util.List;

/** A watch-live sunshine task: its steps, and the name, id and category its reward is asked with. */
public class SunShineTaskBean {
    public String name;
    public String taskid;
    public String category;
    public List<SunShineTaskProgressBean> progress;
}
