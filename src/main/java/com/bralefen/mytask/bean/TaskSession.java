package com.bralefen.mytask.bean;

import java.util.List;

/** A section of the task list: its title and title-bar colour, and its missions. */
public class TaskSession {
    public String title;
    public String color;
    public List<MissionBean> missions;
}
