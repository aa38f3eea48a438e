package com.bralefen.mytask.bean;

/** The title row of a task-list section: its text and the colour of its bar. */
public class TitleBean {
    private final String title;
    private final String color;

    public TitleBean(String title, String color) {
        this.title = title;
        this.color = color;
    }

    public String getTitle() {
        return title;
    }

    public String getColor() {
        return color;
    }
}
