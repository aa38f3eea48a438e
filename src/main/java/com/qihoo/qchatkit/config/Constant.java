package com.qihoo.qchatkit.config;

/**
 * Constants of the group chat kit.
 */
public class Constant {

    /** How a group chat view is laid out: landscape, portrait, or the portrait view of a room. */
    public enum ChatViewType {
        LANDSCAPE,
        PORTRAIT,
        PORTRAIT_VIEW
    }
}
