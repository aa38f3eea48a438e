package com.bralefen.views;

/** Where a (possibly animated) avatar is shown, which decides whether its animation plays there. */
public enum DynamicAvatarScene {
    SHOW_ANCHOR_BADGE,
    SHOW_MIC_QUEUE,
    IM_CONVERSATION_LIST
}
