/*
 * Captures the eight arguments a lyric list needs and, when invoked with a LazyListScope, hands
 * them together with that scope to LyricActivityScreenKt.populateLyricLazyItems. The captured
 * values never change after construction, so every call forwards the same values.
 */
package com.bralefen.musicplayer.view;

import androidx.compose.foundation.lazy.LazyListScope;
import androidx.compose.ui.unit.Dp;

import java.util.List;

import kotlin.jvm.functions.Function1;

public final class LyricScreenLambda implements Function1 {
    public final List lyrics;
    public final int highlightIndex;
    public final long positionMs;
    public final Dp lineSpacing;
    public final long startTimeMs;
    public final long durationMs;
    public final LyricRenderStyle renderStyle;
    public final int lineCount;

    public LyricScreenLambda(List lyrics, int highlightIndex, long positionMs, Dp lineSpacing, long startTimeMs, long durationMs, LyricRenderStyle renderStyle, int lineCount) {
        this.lyrics = lyrics;
        this.highlightIndex = highlightIndex;
        this.positionMs = positionMs;
        this.lineSpacing = lineSpacing;
        this.startTimeMs = startTimeMs;
        this.durationMs = durationMs;
        this.renderStyle = renderStyle;
        this.lineCount = lineCount;
    }

    @Override
    public final Object invoke(Object obj) {
        // The argument must be a LazyListScope; any other type fails the cast with
        // ClassCastException before anything is forwarded.
        LyricActivityScreenKt.populateLyricLazyItems(this.lyrics, this.highlightIndex, this.positionMs, this.lineSpacing, this.startTimeMs, this.durationMs, this.renderStyle, this.lineCount, (LazyListScope) obj);
        return kotlin.Unit.INSTANCE;
    }
}
