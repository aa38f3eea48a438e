package com.bralefen.link;

import com.bralefen.bean.link.SlaveLink;

import java.util.HashMap;
import java.util.Map;

/**
 * The guest links a viewer watches in a room: each linked guest's link by uid, the link mode
 * ("video", "audio" or "ar") and whether a guest's voice is muted.
 */
public class LinkWatchManager {

    /** One guest's place in the link. */
    public static class LinkItem {
        public final SlaveLink link;
        private boolean muted;

        LinkItem(SlaveLink link) {
            this.link = link;
        }

        public void setMuted(boolean muted) {
            this.muted = muted;
        }
    }

    private final Map<String, LinkItem> items = new HashMap<>();
    private final String linkMode = "video";
    private boolean watching = true;

    public String getLinkMode() {
        return linkMode;
    }

    public SlaveLink getSlaveLink(String uid) {
        LinkItem item = items.get(uid);
        return item == null ? null : item.link;
    }

    /** The guest's item; a uid not linked gets an empty item, so a mute switch never fails. */
    public LinkItem getLinkItem(String uid) {
        LinkItem item = items.get(uid);
        if (item == null) {
            item = new LinkItem(null);
            items.put(uid, item);
        }
        return item;
    }

    /** Stops watching the links; the links stay known. */
    public void stop() {
        watching = false;
    }

    public void destroy() {
        stop();
        items.clear();
    }
}
