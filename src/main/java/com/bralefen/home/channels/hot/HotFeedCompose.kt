/*
 * Draws the cells of a hot live feed in Compose and builds the data they use. toHotFeedGrid turns
 * a LiveFeed into a HotFeedGrid, filling null fields with defaults. HotLiveFeedCompose then draws
 * one cell, choosing the grid type from the feed style. PkFeed2024Grid and VoiceRoomFeed2026Grid
 * each place two HotFeedGrids side by side in one Box, as layers. Each later child of the Box
 * draws over the earlier ones, so a cover image and the text or click areas sit above the rooms.
 */
package com.bralefen.home.channels.hot

import android.widget.FrameLayout
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.bralefen.baseui.R
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.composeFontFamily
import com.bralefen.composeui.shapeCardAlt
import com.bralefen.composeui.shapeCardBase
import com.bralefen.composeui.main.list.GameGrid
import com.bralefen.composeui.main.list.LiveGridBottomBox
import com.bralefen.composeui.main.list.LiveGridBottomShowConfig
import com.bralefen.composeui.main.list.LiveGridCover
import com.bralefen.composeui.main.list.LiveGridBig
import com.bralefen.composeui.main.list.LiveGrid
import com.bralefen.composeui.main.list.PRoomGrid

/**
 * Draws one cell by feed_style: 2 as PRoomGrid, 3 as GameGrid, and 1 or 4 as LiveGridBig or
 * LiveGrid, depending on isBig. Any other style draws no grid, but the top badge can still show.
 * proomPlayContainer is used only for style 2. topCount, showBottomInfo and the two PRoom click
 * callbacks reach only LiveGridBig.
 */
@Composable
fun HotLiveFeedCompose(
    tmpFeed: HotFeedGrid,
    proomPlayContainer: FrameLayout,
    modifier: Modifier = Modifier,
    onClick: () -> Unit = {},
    showTag: Boolean = true,
    bannedRight: Boolean = false,
    isTop: Boolean = false,
    topCount: Int = 5,
    showBottomInfo: Boolean = false,
    bottomInfoConfig: LiveGridBottomShowConfig = LiveGridBottomShowConfig.HEAT,
    onPRoomLeftClick: () -> Unit = {},
    onPRoomRightClick: () -> Unit = {}
) {
    // The caller's modifier is applied to the chosen grid together with the click, not to the
    // outer Box. The Box itself stays unmodified and sizes to its content.
    val clickModifier = modifier.clickable { onClick.invoke() }
    Box {
        when (tmpFeed.feed_style) {
            2 -> {
                PRoomGrid(tmpFeed.image_256,
                    proomPlayContainer,
                    R.drawable.play_place_holder,
                    tmpFeed.title,
                    tmpFeed.subTitleName,
                    tmpFeed.subTitleIcon,
                    tmpFeed.current_heat,
                    clickModifier,
                    tmpFeed.room_onlink_avatar,
                    padding = tmpFeed.location,
                    typefaceBold = composeFontFamily()
                )
            }
            3 -> {
                GameGrid(
                    tmpFeed.image_256,
                    tmpFeed.current_heat,
                    tmpFeed.title,
                    tmpFeed.subTitleName,
                    tmpFeed.subTitleIcon,
                    clickModifier,
                    padding = tmpFeed.location,
                    typeface = composeFontFamily()
                )
            }

            // The flag passed as the seventh argument is true for style 1 and false for style 4.
            // bannedRight goes through only for style 4: a style 1 feed with bannedRight true
            // still passes false.
            1, 4 -> {
                if (tmpFeed.isBig) {
                    // The first two pkInfo entries supply the avatar strings. A missing entry or a
                    // null avatar gives "", so a list with one entry leaves the right name empty.
                    val mPkBottomLeftName = tmpFeed.pkInfo.getOrNull(0)?.avatar?:""
                    val mPkBottomRightName = tmpFeed.pkInfo.getOrNull(1)?.avatar?:""
                    // onRightClick calls the same onClick as the whole cell, so a tap on the right
                    // side and a tap on the cell do the same thing.
                    LiveGridBig(
                        tmpFeed.image_256,
                        R.drawable.play_place_holder,
                        tmpFeed.title,
                        tmpFeed.current_heat,
                        clickModifier,
                        tmpFeed.descriptive,
                        tmpFeed.feed_style != 4,
                        tmpFeed.location,
                        tmpFeed.corner_upper_half,
                        mPkBottomLeftName,
                        mPkBottomRightName,
                        composeFontFamily(),
                        bannedRight = tmpFeed.feed_style == 4 && bannedRight,
                        showTag = showTag,
                        bottomInfoConfig = bottomInfoConfig
                        , topCount = topCount
                        , showBottomInfo = showBottomInfo
                        , onRightClick = { onClick() }
                        , onPRoomLeftClick = onPRoomLeftClick
                        , onPRoomRightClick = onPRoomRightClick
                    )
                } else {
                    val mPkBottomLeftName = tmpFeed.pkInfo.getOrNull(0)?.avatar?:""
                    val mPkBottomRightName = tmpFeed.pkInfo.getOrNull(1)?.avatar?:""
                    LiveGrid(
                        tmpFeed.image_256,
                        R.drawable.play_place_holder,
                        tmpFeed.title,
                        tmpFeed.current_heat,
                        clickModifier,
                        tmpFeed.descriptive,
                        tmpFeed.feed_style != 4,
                        tmpFeed.location,
                        tmpFeed.corner_upper_half,
                        mPkBottomLeftName,
                        mPkBottomRightName,
                        composeFontFamily(),
                        bannedRight = tmpFeed.feed_style == 4 && bannedRight,
                        showTag = showTag,
                        bottomInfoConfig = bottomInfoConfig
                    )
                }
            }
        }
        // The badge is emitted after the grid in the same Box, so it draws on top of the grid at
        // the top-end corner.
        if (isTop) {
            // One shape serves both the background and the border, so both follow the same 4dp
            // corners. For the border width, a density of 3 gives 1/3 ≈ 0.33, which is raised to
            // 0.5dp. A density of 1 gives 1dp. The border is one physical pixel only when density
            // is 2 or less.
            val shape = RoundedCornerShape(4.dp)
            // hairline border, at least half a dp wide
            val borderWidth = (1f / LocalDensity.current.density).coerceAtLeast(0.5f).dp
            // Big cells move the badge 37dp in from the end edge; other cells move it 8dp.
            val endPadding = if (tmpFeed.isBig) 37.dp else 8.dp
            // The modifier order matters here. The first padding sets the offset from the corner,
            // and widthIn and heightIn keep the badge at least 36 by 20dp. Background and border
            // then paint that area, and the last padding keeps the text inside the fill.
            Text(
                text = stringResource(com.bralefen.staggeredfeed.R.string.hot_feed_tag),
                color = Color.White,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                lineHeight = 16.sp,
                softWrap = false,
                maxLines = 1,
                style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false)),
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(top = 8.dp, end = endPadding)
                    .wrapContentSize()
                    .widthIn(min = 36.dp)
                    .heightIn(min = 20.dp)
                    .background(
                        color = Color(0x99000000),
                        shape = shape
                    )
                    .border(
                        borderWidth, Color(0xCCFFFFFF), shape = shape
                    )
                    .padding(horizontal = 6.dp, vertical = 2.dp)
            )
        }
    }
}

/**
 * Null strings become "", null lists become empty and null flags become false. title comes from
 * resolveFeedTitle, while content keeps the raw title. location is blanked when ignoreLocations
 * contains it, but image_256_location always keeps the raw value. For example, with
 * ignoreLocations ["A"] and location "A", location is "" and image_256_location is "A".
 */
fun LiveFeed.toHotFeedGrid(ignoreLocations: List<String> = emptyList()): HotFeedGrid {
    return HotFeedGrid(
        title = resolveFeedTitle(),
        current_heat = current_heat,
        image_256 = image,
        corner_small = corner_small,
        corner_full = corner_full,
        corner_text = corner_text,
        image_256_location = location,
        rtop = rtop,
        isPRoom = isPRoom,
        roomId = sn,
        usign = relay?.usign,
        public_room_pull_url = public_room_pull_url,
        force_play_in_list = force_play_in_list,
        corner_upper_half = corner_upper_half?:"",
        feed_style = feed_style,
        subTitleName = feed_ext?.sub_title_name?:"",
        subTitleIcon = feed_ext?.sub_title_icon?:"",
        content = title?:"",
        descriptive = corner_left?:"",
        pkInfo = feed_ext?.pk_info?: emptyList(), location = if(ignoreLocations.contains(location)) "" else location?:"",
        canAutoPlay = feed_ext?.canAutoPlay?:false,
        canPublicRoomAutoPlay = feed_ext?.canPublicRoomAutoPlay?:false,
        room_onlink_avatar = feed_ext?.room_onlink_avatar?.toList()?: emptyList(),
        feedPopularizeName = feedPopularizeName,
        isBig = isBig,
        imageRatio = pictureRatioNum,
        shortVideoPreviewContent = shortVideoPreviewContent
    )
}

/** A live room of a feed list as its hot grid cell; no room gives no cell. */
fun toHotItem(feed: LiveFeed?): HotItem? = feed?.toHotFeedGrid()

/**
 * A game feed with a non-empty title uses that title. Every other case, including a game feed with
 * an empty title, falls back to the author's verified name from getVerifiedName(20). A feed with
 * no author gives "".
 */
private fun LiveFeed.resolveFeedTitle(): String {
    if (isGame() && !title.isNullOrEmpty()) {
        return title
    }
    val author = this.author ?: return ""
    return author.getVerifiedName(20)
}


/**
 * Draws two rooms as three layers. The bottom layer holds the two covers with their click
 * handlers. A full-size pkCover image lies over them, and the text boxes sit on top. The whole Box
 * is clipped to shapeCardBase.
 */
@OptIn(ExperimentalGlideComposeApi::class)
@Composable
fun PkFeed2024Grid(
    left: HotFeedGrid,
    right: HotFeedGrid,
    isOnline: Boolean,
    pkCover: String,
    modifier: Modifier = Modifier,
    onLeftClick: () -> Unit = {},
    onRightClick: () -> Unit = {}
) {
    Box(modifier = modifier.clip(shapeCardBase)) {
        // cover
        Row(modifier = Modifier.fillMaxSize()) {
            // Both covers take weight 1f, so they split the width left after the 5dp spacer
            // equally.
            LiveGridCover(isOnline, left.image_256, Modifier
                .weight(1f)
                .fillMaxHeight()
                .clickable { onLeftClick() },
                modifier = Modifier.clip(shapeCardBase))
            Spacer(Modifier.width(5.dp))
            LiveGridCover(isOnline, right.image_256, Modifier
                .weight(1f)
                .fillMaxHeight()
                .clickable { onRightClick() },
                modifier = Modifier.clip(shapeCardBase))
        }
        // pkCover spans both covers and the gap between them, and it is cropped to fill the box.
        GlideImage(model = pkCover,
            contentDescription = "",
            modifier = Modifier
                .fillMaxSize()
                .clip(shapeCardBase),
            contentScale = ContentScale.Crop
        )
        // This row repeats the cover row's weights and 5dp spacer, so each text box lines up over
        // its cover. Location and descriptive are passed empty, and the raw content is shown
        // instead of the resolved title.
        Row(modifier = Modifier.fillMaxSize()) {
            LiveGridBottomBox(feed = left.content, heat = left.current_heat, typeface = composeFontFamily(),
                location = "", descriptive = "", modifier = Modifier.weight(1f).fillMaxHeight())
            Spacer(modifier = Modifier.width(5.dp))
            LiveGridBottomBox(feed = right.content, heat = right.current_heat, typeface = composeFontFamily(),
                location = "", descriptive = "", modifier = Modifier.weight(1f).fillMaxHeight())
        }
    }
}

/**
 * Shows two voice rooms in a full-width card with a width-to-height ratio of 1.745. Each room
 * renders into its own FrameLayout container. An optional cover lies over both rooms, and a top
 * row of empty clickable boxes takes the taps.
 */
@OptIn(ExperimentalGlideComposeApi::class)
@Composable
fun VoiceRoomFeed2026Grid(
    left: HotFeedGrid,
    right: HotFeedGrid,
    cover: String,
    leftProomPlayContainer: FrameLayout,
    rightProomPlayContainer: FrameLayout,
    modifier: Modifier = Modifier,
    onLeftClick: () -> Unit = {},
    onRightClick: () -> Unit = {}
) {
    // The gap is twice the feed item spacing. The grid row and the click row both use it, so each
    // click area matches its room exactly.
    val margin = dimensionResource(com.bralefen.feeds.R.dimen.feed_item_spacing) * 2f
    Box(modifier = modifier
        .fillMaxWidth()
        .aspectRatio(1.745f)
        .clip(shapeCardAlt)) {
        Row(modifier = Modifier.fillMaxSize()) {
            Box(modifier = Modifier
                .weight(1f)
                .fillMaxHeight()) {
                // No click modifier is passed here. Taps are handled by the transparent boxes
                // drawn later in the Box.
                PRoomGrid(left.image_256, leftProomPlayContainer, R.drawable.play_place_holder,
                    left.title, left.subTitleName, left.subTitleIcon, left.current_heat,
                    icon = left.room_onlink_avatar, padding = left.location, typefaceBold = composeFontFamily())
            }
            Spacer(Modifier.width(margin))
            Box(modifier = Modifier
                .weight(1f)
                .fillMaxHeight()) {
                PRoomGrid(right.image_256, rightProomPlayContainer, R.drawable.play_place_holder,
                    right.title, right.subTitleName, right.subTitleIcon, right.current_heat,
                    icon = right.room_onlink_avatar, padding = right.location, typefaceBold = composeFontFamily())
            }
        }
        // When cover is empty no image is drawn, and the rooms stay visible without an overlay.
        if (cover.isNotEmpty()) {
            GlideImage(model = cover,
                contentDescription = "",
                modifier = Modifier
                    .fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        }
        // 覆盖点击
        Row(modifier = Modifier.fillMaxSize()) {
            // These empty boxes are drawn last, so they sit above the grids and the cover. Their
            // widths repeat the first row, so a tap on the left or right half reaches the matching
            // callback.
            Box(modifier = Modifier
                .weight(1f)
                .fillMaxHeight().clickable { onLeftClick() })
            Spacer(Modifier.width(margin))
            Box(modifier = Modifier
                .weight(1f)
                .fillMaxHeight().clickable { onRightClick() })
        }
    }
}
