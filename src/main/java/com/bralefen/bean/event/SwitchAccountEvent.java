package com.bralefen.bean.event;

/**
 * Event posted on the event bus when the user switches account; type tells which switch it was.
 */
public class SwitchAccountEvent {

    public int type;
}
