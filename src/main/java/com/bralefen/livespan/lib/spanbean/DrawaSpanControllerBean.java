package com.bralefen.livespan.lib.spanbean;

/**
 * Drawing state of one line that a span builder hands to each of its settings' apply; no setting
 * of the tree reads any of it.
 */
public class DrawaSpanControllerBean {
}
