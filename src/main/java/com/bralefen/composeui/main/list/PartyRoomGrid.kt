/*
 * Builds a party room card in Jetpack Compose: a square cover with a dark mask, a title and online
 * info on it, and the host avatar, an optional verify badge and a category pill drawn over it.
 * PartyRoomGrid is the entry point. It can shrink the whole card by swapping LocalDensity, then
 * hands off to PartyRoomGridContent. PartyRoomGridContent stacks PartyRoomCoverContent, the
 * avatar, the badge and PartyRoomCategory in one Box, and the cover uses PartyRoomTitle to put a
 * remote image inline before the title text. Images load through Glide, and each placeholder
 * resource id is used only when it is greater than zero, so the default -1 means no loading image.
 */
package com.bralefen.composeui.main.list

import androidx.appcompat.content.res.AppCompatResources
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.bumptech.glide.integration.compose.placeholder
import com.google.accompanist.drawablepainter.rememberDrawablePainter
import com.bralefen.composeui.R
import com.bralefen.composeui.main.list.component.OverlapAvatars
import com.bralefen.composeui.partyRoomAvatarShape
import com.bralefen.composeui.partyRoomCategoryBgColor
import com.bralefen.composeui.partyRoomCategoryShape
import com.bralefen.composeui.partyRoomCoverMaskColor

/**
 * Draws a pill with a fixed 20dp height whose width follows its content: the online icon, a 4dp
 * gap and the category text. It has 8dp inner padding on each side and a white 0.6dp outline over
 * the category background shape.
 */
@Composable
fun PartyRoomCategory(category: String, modifier: Modifier = Modifier) {
    Row(
        modifier = modifier
            .wrapContentWidth()
            .height(20.dp)
            .background(partyRoomCategoryBgColor, partyRoomCategoryShape)
            .border(0.6.dp, Color.White, partyRoomCategoryShape)
            .padding(horizontal = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        val context = LocalContext.current
        // The drawable is resolved once and kept across recompositions, because remember has no
        // keys; rememberDrawablePainter then wraps it for Image.
        val drawable = remember { AppCompatResources.getDrawable(context, R.drawable.party_room_online_icon) }
        Image(
            painter = rememberDrawablePainter(drawable),
            contentDescription = "",
            modifier = Modifier.size(10.dp),
            contentScale = ContentScale.FillBounds
        )

        Spacer(modifier = Modifier.width(4.dp))

        // Turning off includeFontPadding removes the extra platform font padding, so the 10sp text
        // centres inside the 20dp row.
        Text(
            text = category,
            color = Color.White,
            fontSize = 10.sp,
            style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false))
        )
    }
}

/**
 * Layers an optional background image, then a cover inset by 4dp and clipped to rounded corners,
 * then a mask, then a column of title, online text and avatars over the cover. The caller sets the
 * overall size through modifier.
 */
@OptIn(ExperimentalGlideComposeApi::class)
@Composable
private fun PartyRoomCoverContent(
    bgUrl: String,
    bgImgPlaceholder: Int,
    bigCover: String,
    coverImgPlaceholder: Int,
    roomTitle: String,
    streamerName: String,
    onlineNumStr: String,
    dpList: List<String>,
    dpListSize: Int,
    allCount: Long,
    partyCoverCornerPx: Int,
    modifier: Modifier = Modifier,
    partyRoomTitlePlaceholder: Int = -1
) {
    Box(modifier = modifier) {
        // An empty bgUrl skips the background layer entirely, so the outer Box shows only the
        // inset cover.
        if (bgUrl.isNotEmpty()) {
            GlideImage(
                model = bgUrl,
                contentDescription = "",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.FillBounds,
                loading = if (bgImgPlaceholder > 0) placeholder(bgImgPlaceholder) else null,
            )
        }
        // The shape is rebuilt only when the corner value changes; a value of 0 gives square
        // corners.
        val shape = remember(partyCoverCornerPx) { RoundedCornerShape(partyCoverCornerPx.dp) }
        Box(
            modifier = Modifier.padding(4.dp).fillMaxSize().clip(shape)
        ) {
            GlideImage(
                model = bigCover,
                contentDescription = "",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
                loading = if (coverImgPlaceholder > 0) placeholder(coverImgPlaceholder) else null,
            )

            // 封面上的遮罩层
            Box(modifier = Modifier.fillMaxSize().background(partyRoomCoverMaskColor))

            // The column fills the cover height so that the weighted spacer below can push the
            // avatar row down to the bottom padding.
            Column(
                modifier = Modifier.padding(start = 13.dp, top = 50.dp, end = 8.dp, bottom = 10.dp).fillMaxHeight(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // streamerName is passed in as PartyRoomTitle's titleImage, so it is treated as an
                // image URL shown inline before roomTitle. The title block is fixed at 60dp high.
                PartyRoomTitle(streamerName, roomTitle, Modifier.fillMaxWidth().height(60.dp),
                    partyRoomTitlePlaceholder)


                Text(
                    text = onlineNumStr,
                    fontSize = 11.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    color = Color.White
                )

                // weight(1f) takes all the height left after the title and online text, which pins
                // the following row to the bottom.
                Spacer(modifier = Modifier.weight(1f))

                // align(Alignment.End) overrides the column's Start alignment, so the avatar strip
                // and the count sit in the bottom-right corner.
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier.align(Alignment.End).padding(end = 3.dp)
                ) {
                    OverlapAvatars(
                        dpList.toList(),
                        dpListSize,21.dp,
                        13.dp,
                        modifier = Modifier.padding(end = 4.dp),
                        )

                    // allCount is printed as a plain decimal number followed by the fixed 人在线
                    // suffix; for example, 1234 shows as 1234人在线, with no grouping or
                    // abbreviation.
                    Text(
                        text = allCount.toString() + "人在线",
                        fontSize = 10.sp,
                        color = Color.White
                    )
                }
            }
        }

    }
}

/**
 * When usePartyCell is true, the whole card is drawn at partyCellScale of its normal size.
 * Otherwise it is drawn at full size and partyCellScale is ignored. modifier goes to the outer
 * Box, and the remaining content arguments are passed by position to PartyRoomGridContent.
 */
@Composable
fun PartyRoomGrid(
    avatar: String,
    borderBg: String,
    cover: String,
    verifyIcon: String,
    roomCategory: String,
    title: String,
    titleImage: String,
    groupDesc: String,
    onLineAvatars: List<String>,
    allCount: Long,
    modifier: Modifier = Modifier,
    partyRoomTitlePlaceholder: Int,
    basicCardTextPlaceholder: Int = -1,
    basicAvatarRoundPlaceholder: Int = -1,
    basicAvatarNormalPlaceholder: Int = -1,
    basicRecommendAvatarPlaceholder: Int = -1,
    giftRoomSpecialIcon1: Int = -1,
    giftRoomDefaultSpecialIcon: Int = -1,
    usePartyCell: Boolean = false,
    partyCellScale: Float = 0.76f,
) {
    val smallScale = if (usePartyCell) partyCellScale else 1f
    // The check runs on every composition and throws IllegalArgumentException for a zero,
    // negative, NaN or infinite scale. Such a value can only come from partyCellScale when
    // usePartyCell is true.
    require(!smallScale.isInfinite() && !smallScale.isNaN() && smallScale > 0f) {
        "smallScale must be finite and greater than zero"
    }

    // 按比例缩放密度，使内容整体缩小
    val baseDensity = LocalDensity.current
    // Scaling the density, rather than each size, makes every dp and sp inside the provider shrink
    // together. For example, with a base density of 3.0 and a scale of 0.76 the new density is
    // 2.28, so the 56dp avatar measures 127.68px instead of 168px. The Density is rebuilt only
    // when either key changes.
    val density = remember(baseDensity, smallScale) {
        if (smallScale == 1f) {
            baseDensity
        } else {
            // fontScale is kept as it is, but sp sizes still shrink, because sp converts to pixels
            // through the scaled density.
            Density(baseDensity.density * smallScale, baseDensity.fontScale)
        }
    }

    Box(
        modifier = modifier.wrapContentSize()
    ) {
        // Only the content inside the provider sees the scaled density. The outer Box and the
        // caller's modifier use the original density, and wrapContentSize lets the Box fit the
        // smaller content.
        CompositionLocalProvider(LocalDensity provides density) {
            PartyRoomGridContent(
                avatar,
                borderBg,
                cover,
                verifyIcon,
                roomCategory,
                title,
                titleImage,
                groupDesc,
                onLineAvatars,
                allCount,
                partyRoomTitlePlaceholder,
                basicCardTextPlaceholder,
                basicAvatarRoundPlaceholder,
                basicAvatarNormalPlaceholder,
                basicRecommendAvatarPlaceholder,
                giftRoomSpecialIcon1,
                giftRoomDefaultSpecialIcon,
            )
        }
    }
}

/**
 * Renders up to two lines of 15sp white title text, ellipsized at the end, optionally led by a 26
 * by 15sp image loaded from titleImage.
 */
@OptIn(ExperimentalGlideComposeApi::class)
@Composable
fun PartyRoomTitle(
    titleImage: String,
    title: String,
    modifier: Modifier = Modifier,
    partyRoomTitlePlaceholder: Int = -1
) {
    // 1. 使用 buildAnnotatedString 构建文本
    val text = buildAnnotatedString {
        // An empty titleImage adds no inline slot, so the text starts directly with title and the
        // inlineContent map goes unused.
        if (titleImage.isNotEmpty()) {
            // This tag and the key in inlineContent below are written out separately and must stay
            // identical for the image to be matched to its slot.
            val imageTag = "party_room_title_image"
            // 2. 预留占位符
            appendInlineContent(imageTag, titleImage) // 2番目の引数に代替テキストを設定
        }
        append(title)
    }

    // 3. 定义内联内容的样式和渲染逻辑
    val inlineContent = mapOf(
        "party_room_title_image" to InlineTextContent(
            placeholder = Placeholder(
                width = 26.sp,
                height = 15.sp,
                placeholderVerticalAlign = PlaceholderVerticalAlign.TextCenter // 垂直居中
            )
        ){
            // Compose passes the slot's alternate text to this lambda as it, and that text is the
            // titleImage URL given to appendInlineContent, so Glide loads from it. The placeholder
            // is sized in sp, so it scales with font and density like the text.
            GlideImage(
                model = it,
                contentDescription = "",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.FillBounds,
                loading = if (partyRoomTitlePlaceholder > 0) placeholder(partyRoomTitlePlaceholder) else null,
            )
        }
    )
    // maxLines 2 with Ellipsis cuts a long title at the end of the second line; the inline image
    // counts as part of the first line.
    Text(
        text = text, // 传入 AnnotatedString
        fontSize = 15.sp,
        modifier = modifier,
        inlineContent = inlineContent, // 传入内联内容配置
        maxLines = 2,
        overflow = TextOverflow.Ellipsis,
        color = Color.White,
        style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false))
    )
}

/**
 * Stacks four layers in one Box, in draw order: the cover, the avatar, the optional verify icon
 * and the optional category pill, so each later layer draws over the cover. The cover is pushed
 * down 20dp and made square from the full width, so its inset area starts at 24dp. With the 50dp
 * column padding, the title starts at 74dp, below the 56dp avatar that begins at the Box top.
 * PartyRoomCoverContent receives its arguments by position: borderBg is the background URL, cover
 * the main image, groupDesc the online text and titleImage the inline title image; the corner
 * value is 0.
 */
@OptIn(ExperimentalGlideComposeApi::class)
@Composable
private fun PartyRoomGridContent(
    avatar: String,
    borderBg: String,
    cover: String,
    verifyIcon: String,
    roomCategory: String,
    title: String,
    titleImage: String,
    groupDesc: String,
    onLineAvatars: List<String>,
    allCount: Long,
    partyRoomTitlePlaceholder: Int,
    basicCardTextPlaceholder: Int,
    basicAvatarRoundPlaceholder: Int,
    basicAvatarNormalPlaceholder: Int,
    basicRecommendAvatarPlaceholder: Int,
    giftRoomSpecialIcon1: Int,
    giftRoomDefaultSpecialIcon: Int
) {
    // 使用 Box 来组合其所有子项
    Box(
        modifier = Modifier.wrapContentSize(),
    ) {
        // A. 主要房间封面
        // 它占据主要空间
        PartyRoomCoverContent(
            borderBg,
            basicRecommendAvatarPlaceholder,
            cover,
            basicAvatarNormalPlaceholder,
            title,
            titleImage,
            groupDesc,
            onLineAvatars,
            basicCardTextPlaceholder,
            allCount,
            0,
            Modifier.padding(top = 20.dp).fillMaxWidth().aspectRatio(1f),
            partyRoomTitlePlaceholder,
        )

        // B. 头像
        GlideImage(
            model = avatar,
            contentDescription = "",
            modifier = Modifier.padding(start = 20.dp).size(56.dp).clip(partyRoomAvatarShape),
            contentScale = ContentScale.Crop,
            loading = if (basicAvatarRoundPlaceholder > 0) placeholder(basicAvatarRoundPlaceholder) else null,
        )

        // C. 认证图标，位于右上角
        if (verifyIcon.isNotEmpty()) {
            // The icon sits in the top-right corner, 6dp down, at a fixed 42 by 34dp and cropped.
            // It is skipped when verifyIcon is empty.
            GlideImage(
                model = verifyIcon,
                contentDescription = "",
                modifier = Modifier.align(Alignment.TopEnd).padding(top = 6.dp).width(42.dp).height(34.dp),
                contentScale = ContentScale.Crop,
                loading = if (giftRoomDefaultSpecialIcon > 0) placeholder(giftRoomDefaultSpecialIcon) else null,
            )
        }

        // The pill starts at 82dp, which is 6dp past the avatar's right edge at 20 + 56 = 76dp.
        // Its 20dp height runs from 42 to 62dp, level with the avatar's lower edge.
        if (roomCategory.isNotEmpty()) {
            PartyRoomCategory(
                roomCategory,
                Modifier.padding(start = 82.dp, top = 42.dp,),
            )
        }

    }
}
