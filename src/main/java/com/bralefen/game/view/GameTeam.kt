/*
 * Compose building blocks for a game-team screen: a selectable game tile, a looping auto-scrolling
 * banner with dot indicators, an anchor list row with avatar, voice badge, status tags, skill and
 * price, and a filter tab. None of them owns screen state beyond remembered interaction sources
 * and the banner's pager state. Selection, playback and navigation are supplied by the caller, and
 * user actions go back out through callback lambdas. GameListItem hands its avatar and voice badge
 * to the private GameTeamItemIcon and routes its onFilter callback there as the voice click.
 * Remote and animated images load through Glide's Compose integration.
 */
package com.bralefen.game.view

import androidx.compose.animation.core.tween
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsDraggedAsState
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
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.res.painterResource

import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.bumptech.glide.integration.compose.placeholder
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bralefen.bean.AuchorBean
import com.bralefen.game.entity.GameTeamAnchorItem
import com.bralefen.game.entity.GameTeamCards
import com.bralefen.game.entity.VoiceSignature
import com.bralefen.home.R

import kotlinx.coroutines.delay
import kotlinx.coroutines.yield

/**
 * A 56dp-wide tile whose selected state shows as a pink border around the image and a pink pill
 * behind the name; tapping reports the tile's index rather than its data, so the caller maps the
 * index back to its own list.
 */
@OptIn(ExperimentalGlideComposeApi::class)
@Composable
@Preview
fun GameItem(
    index: Int = 0,
    selected: Boolean = true,
    avatar: String = "",
    name: String = "王者荣耀",
    onClick: (Int) -> Unit = {}
) {

    // Remembered so the same interaction source survives recomposition; paired with indication =
    // null, so taps show no ripple.
    val interactionSource = remember { MutableInteractionSource() }
    Column(
        modifier = Modifier
            .width(56.dp)
            .clickable(
                interactionSource = interactionSource,
                indication = null
            ) { onClick(index) },
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The 43dp outer box carries the border while the image inside is 39dp and centered,
        // leaving a 2dp gap on each side, (43 - 39) / 2, between border and picture.
        Box(
            modifier = Modifier
                .size(43.dp)
                .border(
                    1.dp,
                    if (selected) Color(0XFFFF61AF) else Color.Transparent,
                    RoundedCornerShape(9.dp)
                )
        ) {
            Box(
                modifier = Modifier
                    .size(39.dp)
                    .background(Color.Transparent, shape = RoundedCornerShape(9.dp))
                    .align(Alignment.Center)
            )

            GlideImage(
                model = avatar,
                contentDescription = "",
                modifier = Modifier
                    .size(39.dp)
                    .clip(shape = RoundedCornerShape(9.dp))
                    .align(Alignment.Center),
                contentScale = ContentScale.Crop,
            )
        }
        Spacer(modifier = Modifier.height(5.dp))
        // The 133dp corner radius is larger than half the text's height, so the background renders
        // as a fully rounded pill; long names stay on one line and end in an ellipsis.
        Text(
            name,
            modifier = Modifier
                .background(if (selected) Color(0XFFFF61AF) else Color.Transparent, RoundedCornerShape(133.dp))
                .padding(start = 5.dp, end = 5.dp, top = 3.dp, bottom = 3.dp),
            color = if (selected) Color.White else Color(0XFF333333),
            fontSize = 11.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
}



/**
 * Banner that loops through cards endlessly: the pager is given a huge page count and each page
 * maps back to a card by modulo. A coroutine advances one page every two seconds and pauses while
 * the user drags. A tap reports the card's target, or an empty string when it has none.
 */
@OptIn(ExperimentalFoundationApi::class, ExperimentalGlideComposeApi::class)
@Composable
fun GameListBanner(
    cards: List<GameTeamCards>,
    onClick: (String) -> Unit = {},
) {

    // Starting near the middle of Int.MAX_VALUE lets the user swipe either way for practically
    // unlimited pages. Subtracting the remainder makes the start page a multiple of cards.size, so
    // it shows card 0: with 4 cards, 1073741823 % 4 = 3 gives start 1073741820. An empty list
    // makes this modulo throw, so cards must not be empty.
    val middlePoint = Int.MAX_VALUE / 2
    val startOffset = middlePoint - (middlePoint % cards.size)
    val pagerState = rememberPagerState(initialPage = startOffset, pageCount = { Int.MAX_VALUE })

    // Because the drag state is the effect's key, the effect restarts whenever dragging starts or
    // stops. A restart cancels any running auto-play loop, so a user drag never fights the
    // automatic scroll.
    val isDragging = pagerState.interactionSource.collectIsDraggedAsState()
    LaunchedEffect(isDragging.value) {

        // While a drag is in progress the effect ends at once and leaves scrolling to the user.
        // When the drag ends, the key changes again and the loop below starts fresh.
        if (isDragging.value) {
            return@LaunchedEffect
        }
        yield()
        // 自动播放逻辑
        while (true) {
            // Each cycle waits 2000 ms and then animates forward one page over 600 ms.
            // animateScrollToPage suspends until the animation finishes, so pauses are measured
            // from the end of each slide.
            delay(2000) // 设置停顿时间
            // Reading currentPage each cycle means a manual swipe is respected, and auto-play
            // continues from wherever the user left the pager.
            val nextPage = pagerState.currentPage + 1
            pagerState.animateScrollToPage(
                page = nextPage,
                animationSpec = tween(durationMillis = 600) // 自定义动画速度
            )
            yield()
        }

    }
    Box {
        // The aspect ratio fixes the banner's height from its width: on a 358dp-wide pager the
        // height is about 120dp.
        HorizontalPager(
            state = pagerState,
            pageSpacing = 16.dp,
            modifier = Modifier
                .padding(start = 6.dp, end = 8.dp)
                .fillMaxWidth()
                .aspectRatio(2.9833333f)
        ) { page ->
            // 根据页面数量循环图片
            val pageIndex = page % cards.size // 本页面对应的卡片索引
            // Inside this lambda the name cards refers to the single card for this page, shadowing
            // the list parameter of the same name.
            val cards = cards[pageIndex]

            Card(
                modifier = Modifier
                    .fillMaxSize()
                    .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) {
                        onClick(cards.target?:"")
                    } ,
                shape = RoundedCornerShape(8.dp),
                elevation = CardDefaults.cardElevation(defaultElevation = 4.dp) // 设置阴影
            ) {
                // FillBounds stretches the image to the card without keeping its proportions; the
                // grey background and the shared placeholder cover both loading and failed loads.
                GlideImage(
                    model = cards.image,
                    contentDescription = "",
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color(0XFFD8D8D8)),
                    contentScale = ContentScale.FillBounds,
                    loading = placeholder(com.bralefen.baseui.R.drawable.image_placeholder),
                    failure = placeholder(com.bralefen.baseui.R.drawable.image_placeholder),
                )
            }
        }
        // 圆点指示器
        Row(
            modifier = Modifier
                .padding(bottom = 5.dp)
                .align(alignment = Alignment.BottomCenter)
        ) {
            // One 5dp dot per card; indexOf looks up the card's position in the list, and that
            // position is compared with the current page reduced modulo the card count.
            for (card in cards) {
                val index = cards.indexOf(card)
                // Only the dot matching currentPage % cards.size is white, the rest are
                // translucent white: on page 1073741825 with 4 cards the third dot, index 1, is
                // lit.
                Spacer(
                    modifier = Modifier
                        .size(5.dp)
                        .clip(CircleShape)
                        .background(if (index == pagerState.currentPage % cards.size) Color.White else Color(0x4DFFFFFF)), // 当前页用白色表示
                )
                // Puts a 10dp gap between neighbouring dots but not after the last one, so the row
                // stays centered.
                if (index != cards.size - 1) {
                    Spacer(modifier = Modifier.width(10.dp), )
                }
            }
        }
    }

}




/**
 * One anchor row: avatar and voice badge on the left, then name, gender, online and live tags, a
 * skill pill, a description line, and finally price with an order button. Tapping the row or the
 * avatar calls onItem, the voice badge calls onFilter with the signature URL, and the order button
 * calls onSkill.
 */
@OptIn(ExperimentalGlideComposeApi::class)
@Composable
fun GameListItem(
    item: GameTeamAnchorItem,
    avatar: String = "",
    selected: Boolean = false,
    index: Int = 0,
    onFilter: (String) -> Unit = {},
    onItem: (GameTeamAnchorItem) -> Unit = {},
    onSkill: (GameTeamAnchorItem) -> Unit = {}
) {
    // Only FEMALE and MALE draw a gender icon; any other value returned here shows no icon at all.
    val genderTyle = item.getGenderTyle()
    Row(
        modifier = Modifier
            .padding(start = 6.dp, end = 8.dp)
            .fillMaxWidth()
            .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) {
                onItem(item)
            },
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The avatar argument is passed as text, which the icon compares with the voice signature
        // URL to decide whether this row is the one playing. Index is forwarded as the
        // elapsed-seconds counter shown while playing.
        GameTeamItemIcon(
            index = index,
            text = avatar,
            avatar = item.avatar ?: "",
            selected = selected,
            signature = item.voiceSignature,
            onVoice = onFilter, onAvatar = {
                onItem(item)
            }
        )
        Spacer(modifier = Modifier.width(7.dp))
        // weight(1F) lets this column take all width left between the fixed-size icon and the
        // price column, so long texts shrink it rather than the price.
        Column(
            modifier = Modifier.weight(1F),
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    item.nickname ?: "",
                    color = Color(0XFF333333),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                )
                Spacer(modifier = Modifier.width(4.dp))
                if (genderTyle == AuchorBean.GENDER_TYPE.FEMALE) {
                    Image(
                        painter = painterResource(R.drawable.icon_gender_female),
                        contentDescription = "",
                        modifier = Modifier.size(14.dp, 12.dp),
                        contentScale = ContentScale.Crop,
                    )
                } else if (genderTyle == AuchorBean.GENDER_TYPE.MALE) {
                    Image(
                        painter = painterResource(R.drawable.icon_gender_male),
                        contentDescription = "",
                        modifier = Modifier.size(14.dp, 12.dp),
                        contentScale = ContentScale.Crop,
                    )
                }
                // The green online badge and its leading spacer appear only when isOnline is true,
                // so offline rows have no gap here.
                if (item.isOnline) {
                    Spacer(modifier = Modifier.width(5.dp))
                    Row(
                        modifier = Modifier
                            .background(
                                Color(0XFFDEFFEF),
                                RoundedCornerShape(177.dp)
                            )
                            .padding(horizontal = 4.dp, vertical = 1.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Spacer(
                            modifier = Modifier
                                .size(3.dp)
                                .background(Color(0XFF18AD6A), CircleShape),
                        )
                        Spacer(modifier = Modifier.width(2.dp))
                        Text("在线", color = Color(0XFF18AD6A), fontSize = 8.sp)
                    }

                }
                // The live indicator is an animated drawable loaded through Glide, showing a
                // static placeholder until it is ready and then cross-fading in.
                if (item.isLive) {
                    Spacer(modifier = Modifier.width(5.dp))
                    GlideImage(
                        model = R.drawable.icon_living_anim,
                        contentDescription = "Animated WebP",
                        modifier = Modifier.size(9.dp),
                        requestBuilderTransform = { requestBuilder ->
                            requestBuilder.placeholder(R.drawable.icon_living_placeholder)
                                .transition(DrawableTransitionOptions.withCrossFade())
                        }
                    )
                }
            }

            Spacer(modifier = Modifier.height(5.dp))
            // 技能
            Box(
                modifier = Modifier.height(17.dp)
            ) {
                // The pill starts 11dp in, and the circular skill picture drawn after it in the
                // same Box sits at the left on top. The 17dp-high picture overlaps the pill's left
                // edge.
                Row(
                    modifier = Modifier
                        .padding(start = 11.dp)
                        .fillMaxHeight()
                        .background(Color(0XFFE5EEFE), RoundedCornerShape(41.dp))
                        .padding(horizontal = 9.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        item.skill?.name ?: "",
                        color = Color(0XFF0B0A2B),
                        fontSize = 9.sp,
                        fontWeight = FontWeight.Medium,
                    )
                    // The non-empty check guards the !! accesses and the [0] index below; only the
                    // first segment is shown, whatever the list's length.
                    if (item.skill?.segment?.isNotEmpty() == true) {
                        Spacer(modifier = Modifier.width(4.dp))
                        Text(
                            item.skill!!.segment!![0],
                            color = Color(0XFF373855),
                            fontSize = 9.sp,
                        )
                    }
                }
                GlideImage(
                    model = item.skill?.pic ?: "",
                    contentDescription = "",
                    modifier = Modifier
                        .fillMaxHeight()
                        .aspectRatio(1F)
                        .clip(shape = CircleShape),
                    contentScale = ContentScale.Crop,
                )
            }
            Spacer(modifier = Modifier.height(7.dp))
            Text(
                item.skill?.description ?: "",
                color = Color(0XFF999999),
                fontSize = 10.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
        Spacer(modifier = Modifier.width(7.dp))
        // 定价
        Column(
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                // When skill or price is null, Kotlin's toString on null yields the text null, and
                // the unit string below concatenates a null priceUnit the same way.
                Text(
                    item.skill?.price.toString(),
                    color = Color(0XFF4511FF),
                    fontSize = 15.sp
                )
                Spacer(modifier = Modifier.width(3.dp))
                Text("豆/" + item.skill?.priceUnit, color = Color(0XFF4511FF), fontSize = 10.sp)
            }
            Spacer(modifier = Modifier.height(4.dp))
            // The order button has its own click handler, so tapping it calls onSkill instead of
            // the row-wide onItem.
            Image(
                painter = painterResource(R.drawable.btn_skill_order),
                contentDescription = "",
                modifier = Modifier
                    .size(63.dp, 28.dp)
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null
                    ) {
                        onSkill(item)
                    },
                contentScale = ContentScale.Crop,
            )
        }
    }
}


/**
 * Avatar clipped by TrapezoidShape with an optional voice-signature badge at its bottom-left. The
 * badge shows a playing icon and an elapsed counter only when this signature's URL equals text and
 * selected is true; otherwise it shows a play icon and the total duration. Avatar taps call
 * onAvatar, and badge taps call onVoice with the URL or an empty string.
 */
@OptIn(ExperimentalGlideComposeApi::class)
@Composable
@Preview
private fun GameTeamItemIcon(
    text: String = "",
    selected: Boolean = false,
    index: Int = 0,
    avatar: String = "",
    signature: VoiceSignature? = null,
    onVoice: (String) -> Unit = {},
    onAvatar: () -> Unit = {}
) {
    Box(
        modifier = Modifier.size(72.dp, 71.dp)
    ) {
        // Placed at the top center of a 72 by 71dp box, leaving room below for the badge that
        // overlaps its lower part.
        GlideImage(
            model = avatar,
            contentDescription = "",
            modifier = Modifier
                .size(62.dp)
                .clip(shape = TrapezoidShape())
                .align(Alignment.TopCenter)
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null
                ) { onAvatar() },
            contentScale = ContentScale.Crop,
            loading = placeholder(com.bralefen.baseui.R.drawable.image_placeholder),
            failure = placeholder(com.bralefen.baseui.R.drawable.image_placeholder),
        )
        // Without a signature no badge is drawn and the voice callback can never fire for this
        // row.
        if(signature!=null) {
            Box(
                modifier = Modifier
                    .height(18.dp)
                    .align(Alignment.BottomStart)
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null
                    ) { onVoice(signature.url ?: "") }
            ) {
                Image(
                    painter = painterResource(R.drawable.bg_voice_signature),
                    contentDescription = "",
                    modifier = Modifier.matchParentSize(),
                    contentScale = ContentScale.FillBounds,
                )
                // Both conditions are needed: a matching URL alone, with selected false, still
                // shows the idle play icon.
                Image(
                    painter = painterResource(if (text == signature.url && selected) R.drawable.icon_voice_playing else R.drawable.icon_voice_play),
                    contentDescription = "",
                    modifier = Modifier
                        .padding(start = 2.dp)
                        .size(13.5.dp)
                        .align(Alignment.CenterStart),
                    contentScale = ContentScale.Crop,
                )
                // The timbre label is cut to its first three characters: "abcdef" becomes "abc",
                // while shorter or missing values are kept as they are or turned into an empty
                // string.
                var timbreSub = (signature.timbre ?: "")
                if (timbreSub.length >= 3) {
                    timbreSub = timbreSub.substring(0, 3)
                }
                // While playing with index above 0, the counter replaces the duration: timbre
                // "abc" at index 5 shows abc5s", otherwise a duration of 12 shows abc12s". Index 0
                // falls back to the duration even while playing.
                Text(
                    if (text == signature.url && selected && index > 0) "${timbreSub}${index}s\"" else "${timbreSub}${signature.duration}s\"",
                    color = Color.White,
                    fontSize = 9.sp,
                    maxLines = 1,
                    modifier = Modifier
                        .padding(start = 17.5.dp, end = 3.dp)
                        .align(Alignment.CenterStart),
                )
            }
        }
    }
}


/**
 * A filter chip with a label and a down arrow, pink when selected and grey otherwise, which
 * reports both taps and its layout coordinates to the caller.
 */
@Composable
@Preview
fun FilterTab(
    selected: Boolean = true,
    text: String = "不限性别",
    onClick: () -> Unit = {},
    onCoordinates: (LayoutCoordinates) -> Unit = {}
) {
    // Click handling and onGloballyPositioned come before background and padding in the modifier
    // chain. The tap area and the reported coordinates therefore cover the whole padded chip, and
    // the coordinates are re-reported whenever its position changes.
    Row(
        modifier = Modifier
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null
            ) { onClick() }
            .onGloballyPositioned { layoutCoordinates ->
                onCoordinates(layoutCoordinates)
            }
            .background(Color(if (selected) 0XFFFFF0F6 else 0XFFF5F5F5), RoundedCornerShape(10.dp))
            .padding(start = 5.dp, end = 5.dp, top = 2.dp, bottom = 2.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The label color follows the same selected flag as the background, so both always switch
        // together.
        Text(text, color = Color(if (selected) 0XFFFF61AF else 0XFF999999), fontSize = 11.sp)
        Spacer(modifier = Modifier.width(2.dp))
        Image(
            painter = painterResource(R.drawable.icon_filter_arrow),
            contentDescription = "",
            modifier = Modifier.size(10.dp, 6.dp),
            contentScale = ContentScale.Crop,
        )
    }
}
