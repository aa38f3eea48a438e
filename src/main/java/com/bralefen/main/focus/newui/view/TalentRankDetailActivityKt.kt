/*
 * Renders a full-screen talent ranking list in Jetpack Compose from a nullable TalentRankBean.
 * TalentRankDetailView places a top bar above a lazy list. Each entry is first turned into a
 * display model by toDetailUiModel, which settles its rank, name and feeds. TalentRankDetailRow
 * then draws it as a rank mark, avatar, name, optional live button and up to three square feed
 * covers. No state is kept here: taps on the avatar, live button and covers go up through
 * onItemSecondaryClick, onItemClick and onFeedClick.
 */
package com.bralefen.main.focus.newui.view

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.bumptech.glide.integration.compose.placeholder
import com.bralefen.R
import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.bean.feed.ImageFeed
import com.bralefen.bean.feed.VideoFeed
import com.bralefen.env.AppEnvLite
import com.bralefen.immerse.getStatusBarHeight
import com.bralefen.main.focus.newui.bean.TalentRankBean
import com.bralefen.main.focus.newui.bean.TalentRankItem
import com.bralefen.utils.StringUtils
import razerdp.github.com.baselibrary.utils.ui.UIHelper

/**
 * Pill shown only for entries with a live room. The padding comes before clickable and background
 * in the chain, so the 1 dp and 3 dp margins lie outside both the tap area and the pink fill.
 */
@Composable
private fun LiveRoomButton(onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .height(21.5.dp) // 固定高度
            .padding(start = 1.dp, end = 3.dp)
            .clickable(onClick = onClick)
            .clip(RoundedCornerShape(12.dp))
            .background(Color(0xFFFF61AF)),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // The animation is sized to the row's fixed 21.5 dp height so it fills the pill
        // vertically.
        val size = 21.5.dp
        MinLiveLottieView(
            modifier = Modifier
                .size(size)
                .padding(start = 3.dp)
        )
        // The negative x offset pulls the label 2.5 dp toward the animation. Offset moves drawing
        // only, so the row still measures the label at its unshifted place.
        Text(
            text = StringUtils.getString(R.string.D3),
            modifier = Modifier
                .padding(end = 6.dp)
                .offset(x = (-2.5).dp),
            color = Color.White,
            fontSize = 10.sp,
            maxLines = 1,
        )
    }
}

/**
 * Hosts the classic Lottie view inside Compose: factory builds the view once, and update runs on
 * later update passes.
 */
@Composable
private fun MinLiveLottieView(modifier: Modifier = Modifier) {
    AndroidView(
        factory = ::createLottieView,
        modifier = modifier,
        update = ::playLottieIfIdle
    )
}

/**
 * Loads the bundled asset, sets it to repeat without end and starts it at creation, so it plays as
 * soon as the view appears.
 */
private fun createLottieView(context: Context): LottieAnimationView {
    return LottieAnimationView(context).apply {
        setAnimation("minlive.json")
        repeatCount = LottieDrawable.INFINITE
        playAnimation()
    }
}

/**
 * Restarts playback only when the view reports it is not animating, so repeated update calls leave
 * a running loop alone.
 */
private fun playLottieIfIdle(view: LottieAnimationView) {
    if (!view.isAnimating) {
        view.playAnimation()
    }
}

/**
 * The fixed 27 by 24 dp slot keeps the avatar and name at the same x for every rank, whether an
 * icon or a number is shown.
 */
@Composable
private fun RankMark(rank: Int) {
    // Ranks 1 to 3 each get their own drawable. Any other value falls through to null and is drawn
    // as plain text.
    val icon = when (rank) {
        1 -> R.drawable.L1
        2 -> R.drawable.M1
        3 -> R.drawable.N1
        else -> null
    }
    Box(
        modifier = Modifier
            .width(27.dp)
            .height(24.dp),
        contentAlignment = Alignment.Center,
    ) {
        if (icon != null) {
            Image(
                painter = painterResource(icon),
                contentDescription = rank.toString(),
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Fit,
            )
        } else {
            Text(
                text = rank.toString(),
                color = Color(0xFF333333),
                fontSize = 11.sp,
                fontWeight = FontWeight.Medium,
                maxLines = 1,
            )
        }
    }
}

/**
 * Avatar with a gradient ring; the whole outer box is the tap target for onClick.
 */
@OptIn(ExperimentalGlideComposeApi::class)
@Composable
private fun TalentAvatar(avatar: String, onClick: () -> Unit = { }) {
    Box(
        modifier = Modifier
            .wrapContentSize()
            .clickable(onClick = onClick), // 点击事件
        contentAlignment = Alignment.TopCenter
    ) {
        // The 33 dp gradient circle has 1 dp padding, leaving 31 dp inside. The 31 dp clipped
        // image therefore leaves a 1 dp ring visible all round.
        Box(
            modifier = Modifier
                .size(33.dp)
                .background(
                    Brush.horizontalGradient(
                        listOf(Color(0xFFA181FF), Color(0xFFF981FF))
                    ),
                    CircleShape
                )
                .padding(1.dp),
            contentAlignment = Alignment.Center
        ) {
            // The same default head drawable is shown while loading and on failure, so an empty
            // avatar string still yields a round placeholder.
            GlideImage(
                model = avatar,
                contentDescription = "",
                modifier = Modifier
                    .size(31.dp)
                    .clip(CircleShape),
                contentScale = ContentScale.Crop,
                loading = placeholder(com.qihoo.qchatkit.R.drawable.default_head),
                failure = placeholder(com.qihoo.qchatkit.R.drawable.default_head),
            )
        }
    }
}

/**
 * One ranking entry: a 33 dp header line and, only when the entry has feeds, a second line of
 * covers.
 */
@Composable
private fun TalentRankDetailRow(
    rank: Int,
    item: TalentRankItem,
    onItemClick: (TalentRankItem) -> Unit,
    onFeedClick: (BaseFeed) -> Unit,
    onItemSecondaryClick: (TalentRankItem) -> Unit,
) {
    // rank is the 1-based list position; it is used only when the item's own rank is not positive.
    val uiModel = item.toDetailUiModel(fallbackRank = rank)
    Column(
        modifier = Modifier
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // 中间布局
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(33.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            RankMark(uiModel.rank) // 使用标准化后的排名
            Spacer(modifier = Modifier.width(6.dp))
            // Avatar taps go to onItemSecondaryClick, while the live button goes to onItemClick.
            // Both pass the original item, not the display model.
            TalentAvatar(uiModel.avatar, onClick = { onItemSecondaryClick(item) }) // 传递头像点击事件
            Spacer(modifier = Modifier.width(6.dp))
            // weight(1f) lets the name take the space left between the avatar and the live button.
            // Long names are ellipsized, so the button is never pushed off.
            Text(
                text = uiModel.nickname, // 使用标准化后的昵称
                modifier = Modifier.weight(1f),
                color = Color(0xFF333333),
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            if (uiModel.hasLive) {
                LiveRoomButton(onClick = { onItemClick(item) })
            }
        }
        // 底部视图
        if (uiModel.feeds.isNotEmpty()) {
            // The 33 dp start padding equals the 27 dp rank slot plus the 6 dp spacer, so the
            // covers line up with the avatar's left edge.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 33.dp, top = 7.dp),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                // Each cover gets weight 1f, and the spacers below make the count up to three, so
                // each cover is always a third of the row. With 2 feeds, one spacer is added and
                // the covers keep the same width as with 3. toDetailUiModel caps feeds at 3, so
                // the repeat count never goes below zero.
                uiModel.feeds.forEach {
                    DetailFeedImage(feed = it, modifier = Modifier.weight(1f), onFeedClick = onFeedClick) // 传递 onFeedClick
                }
                // 占位
                repeat(3 - uiModel.feeds.size) {
                    Spacer(Modifier.weight(1f))
                }
            }
        }
    }
}

/**
 * Top bar whose height adds the status bar inset to a 45 dp content area.
 */
@Composable
private fun TalentRankDetailTopBar(
    title: String,
    onBack: () -> Unit,
) {
    // The status bar height is passed through UIHelper.b, and the result is used as dp for both
    // the extra height and the top padding. The padding pushes content down, so the back icon and
    // title are centered within the remaining 45 dp.
    val statusTopPadding = UIHelper.b(AppEnvLite.getContext(), getStatusBarHeight()).dp
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(45.dp + statusTopPadding)
            .padding(top = statusTopPadding),
        contentAlignment = Alignment.TopStart,
    ) {
        Image(
            painter = painterResource(R.drawable.m3),
            contentDescription = "",
            modifier = Modifier
                .padding(start = 5.dp)
                .size(30.dp)
                .align(Alignment.CenterStart)
                .clickable(onClick = onBack),
        )
        Text(
            text = title,
            modifier = Modifier.align(Alignment.Center),
            color = Color(0xFF333333),
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
}

/**
 * Public entry point. A null bean or null list gives an empty list under the default title, and
 * every callback defaults to a no-op.
 */
@Composable
public fun TalentRankDetailView(
    bean: TalentRankBean?,
    onBack: () -> Unit = {},
    onItemClick: (TalentRankItem) -> Unit = {},
    onFeedClick: (BaseFeed) -> Unit = {},
    onItemSecondaryClick: (TalentRankItem) -> Unit = {},
) {
    // A null or empty name falls back to the fixed title text.
    val title = bean?.name?.takeIf { it.isNotEmpty() } ?: "动态达人"
    val items = bean?.list ?: emptyList()
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        TalentRankDetailTopBar(title = title, onBack = onBack)
        // weight(1f) gives the list all the height left under the top bar, so it scrolls within
        // the screen.
        LazyColumn(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
            contentPadding = PaddingValues(start = 8.dp, top = 12.dp, end = 15.dp, bottom = 20.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // Positions are passed 1-based as the fallback rank, so the item at index 0 falls back
            // to rank 1.
            itemsIndexed(
                items = items,
                key = { index, item -> rankItemKey(index = index, item = item) },
            ) { index, item ->
                TalentRankDetailRow(
                    index + 1,
                    item,
                    onItemClick,
                    onFeedClick,
                    onItemSecondaryClick,
                )
            }
        }
    }
}

/**
 * LazyColumn keys must be unique. The index part keeps them unique even when items share a rank:
 * two rank 0 items at indexes 3 and 4 give "0-3" and "0-4".
 */
private fun rankItemKey(
    index: Int,
    item: TalentRankItem,
): Any = "${item.rank}-$index"

// 取动态的封面图：图片动态取第一张非空图片
private fun extractFeedImageUrl(feed: BaseFeed): String? {
    // A focus wrapper is unwrapped to its real feed first, so the type checks below look at the
    // inner feed.
    val realFeed = if (feed is BaseFocusFeed) feed.realFeed else feed
    if (realFeed is ImageFeed) {
        // Null and empty image strings are skipped; if none remain, null is returned.
        return realFeed.images.firstNotNullOfOrNull { image ->
            image.image?.takeIf { it.isNotEmpty() }
        }
    }
    // Reached when the unwrapped feed is itself a focus feed; its own image field is returned,
    // which may be null.
    if (realFeed is BaseFocusFeed) {
        return realFeed.image
    }
    // Any other feed type gives no cover url here.
    return null
}

/**
 * Tests the type of the feed as passed, without the unwrapping used in extractFeedImageUrl.
 */
private fun isVideoFeed(feed: BaseFeed): Boolean = feed is VideoFeed

// 排名无效时使用列表位置，最多展示 3 条动态
private fun TalentRankItem.toDetailUiModel(fallbackRank: Int): TalentRankDetailItemUiModel {
    // A rank of 0 or less is replaced by the list position, so an item at index 4 with rank 0 gets
    // 5.
    val normalizedRank = rank.takeIf { it > 0 } ?: fallbackRank
    // Null or empty nicknames fall back to fixed placeholder text.
    val displayName = nickname?.takeIf { it.isNotEmpty() } ?: "主播昵称"
    // A null avatar or live_id becomes an empty string, and null feeds become an empty list. Only
    // the first three feeds are kept, matching the three cells of the cover row.
    return TalentRankDetailItemUiModel(
        normalizedRank,
        displayName,
        avatar ?: "",
        live_id ?: "",
        (feeds ?: emptyList()).take(3),
    )
}

/**
 * Square cover cell: aspectRatio(1f) makes its height equal the width set by the caller's weight.
 * A tap anywhere in the cell sends the feed to onFeedClick.
 */
@OptIn(ExperimentalGlideComposeApi::class)
@Composable
private fun DetailFeedImage(
    feed: BaseFeed,
    modifier: Modifier = Modifier,
    onFeedClick: (BaseFeed) -> Unit = {} // 点击回调
) {
    Box(
        modifier = modifier
            .aspectRatio(1f)
            .clip(RoundedCornerShape(4.dp))
            .clickable { onFeedClick(feed) },
        contentAlignment = Alignment.Center
    ) {
        // The default image drawable stands in while loading and when the url fails to load.
        GlideImage(
            model = extractFeedImageUrl(feed),
            contentDescription = "",
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
            loading = placeholder(com.qihoo.qchatkit.R.drawable.default_image),
            failure = placeholder(com.qihoo.qchatkit.R.drawable.default_image),
        )

        // Video feeds get a drawable centered over the cover. It is drawn after the image, so it
        // appears on top.
        if (isVideoFeed(feed)) {
            Image(
                painter = painterResource(R.drawable.P1),
                contentDescription = null,
                modifier = Modifier.align(Alignment.Center),
                contentScale = ContentScale.Fit,
            )
        }
    }
}
