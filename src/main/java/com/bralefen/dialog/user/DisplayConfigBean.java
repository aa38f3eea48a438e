package com.bralefen.dialog.user;

/**
 * How the mini card's gift totals show: self when the card is the viewer's own, and which of the
 * three totals the user hides from others.
 */
public class DisplayConfigBean {

    public boolean self;
    public boolean hidden_sender;
    public boolean hidden_receiver;
    public boolean hidden_receiver_xsb;
}
