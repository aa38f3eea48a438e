package com.bralefen.livespan.lib.wrapper;

/**
 * The settings of a span builder that have already added their span to its line, one bit each
 * (bit 1 << index).
 */
public class SpanMarkParams {

    private int marks;

    public void mark(int bit) {
        marks |= bit;
    }

    /** Whether any of the given bits is marked. */
    public boolean isMark(int bit) {
        return (marks & bit) != 0;
    }
}
