/*
 * Turns style inputs into pixel render values for the lyric view. oldLyricRenderStyle uses fixed
 * colors and multiplies its font sizes by a display density. The fixed-lyrics functions instead
 * copy colors from MusicFixedLyrics styles and multiply each logical size by a caller-supplied
 * scale. Every layout size (padding, line height, spacing) goes through
 * scaleFixedLyricsLayoutSizeToPx, so all of them convert to integers the same way. Optional sizes
 * stay null when the source value is null.
 */
@file:JvmName("LyricRenderStyleKt")

package com.bralefen.musicplayer.view

import androidx.compose.ui.text.style.TextAlign
import com.bralefen.musicplayer.api.MusicFixedLyricsLineStyle
import com.bralefen.musicplayer.api.MusicFixedLyricsLyricLayoutStyle
import com.bralefen.musicplayer.api.MusicFixedLyricsStyle
import com.bralefen.musicplayer.api.MusicFixedLyricsTitleLayoutStyle
import com.bralefen.musicplayer.api.MusicLyricsHorizontalAlignment

/**
 * The size is picked by layout and then multiplied by density: with smallLayout false and density
 * 2.0, the current line is 32 px and the completed and waiting lines are 26 px; alignment is
 * always START.
 */
internal fun oldLyricRenderStyle(
    density: Float,
    smallLayout: Boolean,
): LyricRenderStyle {
    return LyricRenderStyle(
        currentActiveColorArgb = 0xFFF963B2.toInt(),
        currentInactiveColorArgb = 0xFFFFFFFF.toInt(),
        currentFontSizePx = (if (smallLayout) 12f else 16f) * density,
        completedColorArgb = 0xFFF963B2.toInt(),
        completedFontSizePx = (if (smallLayout) 10f else 13f) * density,
        waitingColorArgb = 0x99FFFFFF.toInt(),
        waitingFontSizePx = (if (smallLayout) 10f else 13f) * density,
        alignment = MusicLyricsHorizontalAlignment.START,
    )
}

/**
 * The old title is left aligned, while the fixed-lyrics title below is centered.
 */
internal fun oldLyricsTitleTextAlign(): TextAlign {
    return TextAlign.Left
}

internal fun fixedLyricsTitleTextAlign(): TextAlign {
    return TextAlign.Center
}

/**
 * Font sizes keep fractions as Float, e.g. currentFontSize 14 at scale 1.5 gives 21.0 px; when
 * applyLayout is false, both lineHeightPx and lineSpacingPx are null even if the style defines
 * them.
 */
internal fun fixedLyricRenderStyle(
    style: MusicFixedLyricsStyle,
    scale: Double,
    applyLayout: Boolean = true,
): LyricRenderStyle {
    return LyricRenderStyle(
        currentActiveColorArgb = style.selectedColorArgb,
        currentInactiveColorArgb = style.unfinishedColorArgb,
        currentFontSizePx = (style.currentFontSize * scale).toFloat(),
        completedColorArgb = style.completed.colorArgb,
        completedFontSizePx = (style.completed.fontSize * scale).toFloat(),
        waitingColorArgb = style.waiting.colorArgb,
        waitingFontSizePx = (style.waiting.fontSize * scale).toFloat(),
        alignment = style.alignment,
        lineHeightPx = if (applyLayout) {
            style.lyricLayout.lineHeight?.let { scaleFixedLyricsLayoutSizeToPx(it, scale) }
        } else {
            null
        },
        lineSpacingPx = if (applyLayout) {
            style.lyricLayout.lineSpacing?.let { scaleFixedLyricsLayoutSizeToPx(it, scale) }
        } else {
            null
        },
    )
}

/**
 * Color and font size come from the line style, but line height comes from the separate title
 * layout; a null layout line height stays null.
 */
internal fun fixedLyricTitleRenderStyle(
    style: MusicFixedLyricsLineStyle,
    layout: MusicFixedLyricsTitleLayoutStyle,
    scale: Double,
): LyricTitleRenderStyle {
    return LyricTitleRenderStyle(
        colorArgb = style.colorArgb,
        fontSizePx = (style.fontSize * scale).toFloat(),
        lineHeightPx = layout.lineHeight?.let { scaleFixedLyricsLayoutSizeToPx(it, scale) },
    )
}

/**
 * All three paddings are non-optional here, so each one is always scaled; the title variant below
 * also carries an optional line height.
 */
internal fun fixedLyricsLyricLayoutMetrics(
    style: MusicFixedLyricsLyricLayoutStyle,
    scale: Double,
): FixedLyricsLyricLayoutMetrics {
    return FixedLyricsLyricLayoutMetrics(
        horizontalPaddingPx = scaleFixedLyricsLayoutSizeToPx(style.horizontalPadding, scale),
        topPaddingPx = scaleFixedLyricsLayoutSizeToPx(style.topPadding, scale),
        bottomPaddingPx = scaleFixedLyricsLayoutSizeToPx(style.bottomPadding, scale),
    )
}

internal fun fixedLyricsTitleLayoutMetrics(
    style: MusicFixedLyricsTitleLayoutStyle,
    scale: Double,
): FixedLyricsTitleLayoutMetrics {
    return FixedLyricsTitleLayoutMetrics(
        horizontalPaddingPx = scaleFixedLyricsLayoutSizeToPx(style.horizontalPadding, scale),
        topPaddingPx = scaleFixedLyricsLayoutSizeToPx(style.topPadding, scale),
        bottomPaddingPx = scaleFixedLyricsLayoutSizeToPx(style.bottomPadding, scale),
        lineHeightPx = style.lineHeight?.let { scaleFixedLyricsLayoutSizeToPx(it, scale) },
    )
}

/**
 * Truncates toward zero instead of rounding: 10.0 at scale 1.25 is 12.5, which gives 12 px.
 */
internal fun scaleFixedLyricsLayoutSizeToPx(logicalSize: Double, scale: Double): Int {
    return (logicalSize * scale).toInt()
}
