package com.bralefen.livespan.spankind.capsulation;

import com.bralefen.livespan.lib.wrapper.SpanArrayWrapper;

/**
 * Makes the span builders of the chat-line parts: the message head (author), a notice line, the
 * gift icon and the tail.
 */
public class SpanArrayWrapperBuilder {

    /** The head of a chat message: the author's spans, under the danmu key. */
    public static SpanArrayWrapper buildMessageWrapper() {
        return new SpanArrayWrapper("live_danmu");
    }

    /** A system notice about a user (kicked out, linked). */
    public static SpanArrayWrapper buildNoticeWrapper() {
        return new SpanArrayWrapper("live_notice");
    }

    /** The gift icon drawn after a gift message. */
    public static SpanArrayWrapper buildGiftWrapper() {
        return new SpanArrayWrapper("live_gift");
    }

    /**
     * The tail after a message (location, greeting, follow button); withButton selects the key
     * whose line ends in a button.
     */
    public static SpanArrayWrapper buildTailWrapper(boolean withButton) {
        return new SpanArrayWrapper(withButton ? "live_tail_button" : "live_tail");
    }
}
