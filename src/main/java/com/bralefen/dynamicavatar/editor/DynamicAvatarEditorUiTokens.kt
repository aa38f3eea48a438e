/*
 * Holds the avatar editor's fixed Compose design values (colors, Dp sizes, text styles and shapes)
 * in one internal object that UI code reads directly. A few tokens are derived from others, such
 * as content width, content padding, footer height and item spacing. Changing a base token
 * therefore also moves every token that reads it.
 */
package com.bralefen.dynamicavatar.editor

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Object properties initialize top to bottom on first access, so each derived token must stay
 * below the token it reads. Reading a property declared further down would see it before
 * initialization.
 */
internal object DynamicAvatarEditorUiTokens {
    val screenColor: Color = Color.Black
    val panelColor: Color = Color.Black
    val panelWidth: Dp = 520.dp
    val panelPadding: Dp = 20.dp
    val labelWidth: Dp = 96.dp
    /**
     * With a 520dp panel and a 96dp label, the content area is 424dp wide. Changing either source
     * width changes this too.
     */
    val contentWidth: Dp = DynamicAvatarEditorUiTokens.panelWidth - DynamicAvatarEditorUiTokens.labelWidth
    /**
     * Follows panelPadding (20dp) rather than holding its own value. contentLabelWidth follows
     * labelWidth (96dp) the same way.
     */
    val contentPadding: Dp = DynamicAvatarEditorUiTokens.panelPadding
    val contentLabelWidth: Dp = DynamicAvatarEditorUiTokens.labelWidth
    val zeroSpacing: Dp = 0.dp
    /**
     * Black at 0.58 alpha. The dialog scrim further down uses 0.64 alpha, so it is slightly
     * darker.
     */
    val scrimColor: Color = Color.Black.copy(alpha = 0.58f)
    val primaryTextColor: Color = Color.White.copy(alpha = 0.92f)
    val headerHeight: Dp = 32.dp
    /**
     * Tied to headerHeight, so header and footer stay equal at 32dp.
     */
    val footerHeight: Dp = DynamicAvatarEditorUiTokens.headerHeight
    val headerTextStyle = TextStyle(
        color = Color.White,
        fontSize = 16.sp,
        textAlign = TextAlign.Center
    )
    val iconSize: Dp = 16.dp
    val sectionSpacing: Dp = 12.dp
    val paragraphTextStyle = TextStyle(
        color = Color.White.copy(alpha = 0.72f),
        fontSize = 15.sp,
        textAlign = TextAlign.Center
    )
    val horizontalPadding: Dp = 16.dp
    val replaceButtonHeight: Dp = 58.dp
    val smallCornerRadius: Dp = 2.dp
    /**
     * Repeats the 2dp literal instead of reading smallCornerRadius, so changing that radius token
     * leaves this shape unchanged.
     */
    val smallCornerShape = RoundedCornerShape(2.dp)
    val surfaceColor: Color = Color(0xFF262626)
    val dimColor: Color = Color.Black.copy(alpha = 0.46f)
    val labelTextColor: Color = Color.White.copy(alpha = 0.92f)
    val tabSpacing: Dp = 12.dp
    val tabHeight: Dp = 32.dp
    val closeButtonSize: Dp = 34.dp
    val iconPadding: Dp = 18.dp
    val tagVerticalPadding: Dp = 2.dp
    val smallSpacing: Dp = 6.dp
    val tagCornerRadius: Dp = 3.dp
    /**
     * Also repeats its literal (3dp), so this shape and tagCornerRadius must be edited together.
     */
    val tagCornerShape = RoundedCornerShape(3.dp)
    val tagBackgroundColor: Color = Color(0xCC4A4A4A)
    val captionTextStyle = TextStyle(
        color = Color.White,
        fontSize = 11.sp,
        textAlign = TextAlign.Center
    )
    val actionButtonHeight: Dp = 32.dp
    val actionButtonTextStyle = TextStyle(
        color = Color.White,
        fontSize = 15.sp,
        textAlign = TextAlign.Center
    )
    val actionButtonHorizontalPadding: Dp = 20.dp
    val confirmButtonMargin: Dp = 28.dp
    val confirmButtonHeight: Dp = 42.dp
    val confirmButtonHorizontalPadding: Dp = 22.dp
    val confirmButtonSpacing: Dp = 10.dp
    val confirmButtonShape = RoundedCornerShape(6.dp)
    val confirmButtonTextStyle = TextStyle(
        color = Color.White,
        fontSize = 15.sp,
        textAlign = TextAlign.Center
    )
    val dialogButtonHeight: Dp = 42.dp
    val dialogPadding: Dp = 18.dp
    val dialogScrimColor: Color = Color.Black.copy(alpha = 0.64f)
    val dialogTextStyle = TextStyle(
        color = Color.White,
        fontSize = 16.sp,
        textAlign = TextAlign.Center
    )
    val dialogContentPadding: Dp = 24.dp
    val dialogContentSpacing: Dp = 8.dp
    val dialogTitleTextStyle = TextStyle(
        color = Color.White,
        fontSize = 18.sp,
        textAlign = TextAlign.Center
    )
    val dialogMessageTextStyle = TextStyle(
        color = Color.White.copy(alpha = 0.72f),
        fontSize = 14.sp,
        textAlign = TextAlign.Center
    )
    val dialogShape = RoundedCornerShape(6.dp)
    /**
     * Reads sectionSpacing, so list items and sections share the same 12dp gap.
     */
    val itemSpacing: Dp = DynamicAvatarEditorUiTokens.sectionSpacing
    val hintTextStyle = TextStyle(
        color = Color.White.copy(alpha = 0.72f),
        fontSize = 14.sp,
        textAlign = TextAlign.Center
    )
    /**
     * The cell is 10dp wider than the 64dp thumbnail.
     */
    val itemCellWidth: Dp = 74.dp
    val thumbnailSize: Dp = 64.dp
    val thumbnailSpacing: Dp = 8.dp
    val thumbnailShape = RoundedCornerShape(4.dp)
    val selectedBorderWidth: Dp = 2.dp
    val selectedBorderColor: Color = Color.White
    val unselectedBorderColor: Color = Color.White.copy(alpha = 0.18f)
    val sliderAreaHeight: Dp = 72.dp
    val sliderThumbSize: Dp = 34.dp
    val sliderLabelWidth: Dp = 84.dp
    val sliderTrackHeight: Dp = 8.dp
    val sliderTrackCornerRadius: Dp = 5.dp
    val sliderActiveColor: Color = Color(0xFFFE4B88)
    /**
     * Uses the same RGB as sliderActiveColor with alpha 0x66 instead of 0xFF, giving a translucent
     * tint of the active color.
     */
    val sliderInactiveColor: Color = Color(0x66FE4B88)
    val sliderValueTextStyle = TextStyle(
        color = Color.White,
        fontSize = 14.sp,
        textAlign = TextAlign.Center
    )
    val sliderTooltipWidth: Dp = 55.dp
    val sliderTooltipOffsetX: Dp = 15.dp
    /**
     * Compose's y axis grows downward, so this negative value places the tooltip 28dp above its
     * anchor.
     */
    val sliderTooltipOffsetY: Dp = (-28).dp
    /**
     * Negative, like the tooltip's Y offset, so the arrow shifts 10dp toward negative coordinates.
     */
    val sliderTooltipArrowOffset: Dp = (-10).dp
    /** Width of the timeline selection's handle marks and the gap before its duration label. */
    val chipSpacing: Dp = 12.dp
    val indicatorHeight: Dp = 4.dp
    /** Space kept below the static avatar page's list and at its bottom, above the actions. */
    val trackHeight: Dp = 24.dp
    val previewSize: Dp = 72.dp
    /** The confirm button's badge sits this far out of its top start corner. */
    val offsetStart: Dp = (-6).dp
    /**
     * Matches offsetStart at -6dp, but is kept as its own token so the two can be changed
     * independently.
     */
    val offsetEnd: Dp = (-6).dp
}
