package com.bralefen.base.disturb.event;

/**
 * Event posted on the app's EventBus when a queued push dialog asks the live room to open the fans
 * group dialog of an anchor.
 */
public class FansGroupEventBus {
    public final String authorId;

    public FansGroupEventBus(String authorId) {
        this.authorId = authorId;
    }
}
