package com.bralefen.livespan.lib.wrapper;

/**
 * Builds the styled text of a chat line from its span beans (SpanBuilderImp is the
 * implementation). (Written from another list: the chat beans only hold it, so it has no members
 * here yet.)
 */
public interface BaseSpannableImp {
}
