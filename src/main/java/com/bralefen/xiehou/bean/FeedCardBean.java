package com.bralefen.xiehou.bean;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.Relay;

/**
 * One card of the meet stack: the live it shows (feed), its anchor (author) and the stream's relay
 * signature. isNotified is set once the anchor was told about the viewer on this card.
 */
public class FeedCardBean {
    public FeedBean feed;
    public AuchorBean author;
    public Relay relay;
    public boolean isNotified;

    public static class FeedBean {
        public String image;
        public String relateid;
        /** The stream name the player plays. */
        public String sn;
        /** The room's show mode ("派对房", "PK", ...). */
        public String showMode;
    }
}
