package com.bralefen.guard.model;

/** One arena reward: its icon, name, how many, and its description. */
public class ArenaAwardItemBean {
    public String icon;
    public String showName;
    public String num;
    public String message;
}
