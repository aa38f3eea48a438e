package com.bralefen.imchat.model;

/** Asks the open chat screen to close; type 1 closes it as its own close button does. */
public class ColoseEventBusModel {
    public int type;
}
