/*
 * Builds a horizontally scrolling strip for the explore feed: a 16dp lead spacer, one
 * auto-advancing pager card, an 8dp gap, then one card per topic. The pager gets a news page when
 * the news data is present and a rank page when the top data is present, in that order, so it
 * holds zero, one or two pages. Each card reads nullable fields and falls back to empty text or a
 * null image model. Every tap reports a scheme string to a caller's lambda, or an empty string
 * when the scheme is missing. NewsItemView and DynamicRankItemView draw the rows inside the pager
 * pages, and TextWithInlineImage draws each topic name after a small icon.
 */
package com.bralefen.main.exploretag.feeds.container

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.bumptech.glide.integration.compose.placeholder
import com.bralefen.R
import com.bralefen.composeui.widget.InfiniteLoopPager
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.StringUtils
import com.bralefen.resources.R as ResourcesR
import com.qihoo.qchatkit.R as QChatKitR

/**
 * Two-stop gradient for the ring around every rank avatar; as a top-level value it is built once
 * and the same brush object is reused on each recomposition.
 */
private val borderBrush = Brush.linearGradient(listOf(Color(0xFFA181FF), Color(0xFFF981FF)))

/**
 * Draws one rank row as three layers in a Box, each centred vertically at the start: a badge, a
 * 23dp round avatar at 31dp and the name from 61dp. Index 1 picks the second-place badge and every
 * other index picks the default one, so index 0 and any index above 1 look the same. A null item
 * still draws the row, with an empty name and a null image model; the loading and failure slots
 * both show the default head drawable. The row has no click of its own, since the rank card around
 * it handles taps.
 */
@OptIn(ExperimentalGlideComposeApi::class)
@Composable
fun DynamicRankItemView(
    modifier: Modifier,
    item: DynamicRankItem?,
    index: Int,
) {
    val flag = if (index == 1) {
        R.drawable.dynamic_rank_badge_second
    } else {
        R.drawable.dynamic_rank_badge
    }
    Box(
        modifier = modifier,
    ) {
        // Padding comes after width, so the 6dp start inset is taken out of the 28dp width and
        // leaves 22dp for the badge, which Inside scales down to fit without cropping.
        Image(
            painter = painterResource(id = flag),
            contentDescription = "",
            modifier = Modifier
                .width(28.dp)
                .height(20.3f.dp)
                .padding(start = 6.dp)
                .align(Alignment.CenterStart),
            contentScale = ContentScale.Inside
        )

        // Modifier order matters here: padding comes before size, so the 23dp circle starts 31dp
        // in, just past the 28dp badge. The 0.6dp gradient border is drawn on that circle, and the
        // later clip rounds the cropped avatar image.
        GlideImage(
            model = item?.avatar,
            contentDescription = "",
            modifier = Modifier
                .padding(start = 31.dp)
                .size(23.dp)
                .border(
                    BorderStroke(0.6f.dp, borderBrush),
                    CircleShape
                )
                .align(Alignment.CenterStart)
                .clip(CircleShape),
            contentScale = ContentScale.Crop,
            loading = placeholder(QChatKitR.drawable.default_head),
            failure = placeholder(QChatKitR.drawable.default_head)
        )

        val name = item?.name ?: ""
        // The 61dp start clears the avatar, which ends at 31 + 23 = 54dp. The 10dp end padding
        // plus a single line with ellipsis keeps long names inside the row.
        Text(
            text = name,
            modifier = Modifier
                .align(Alignment.CenterStart)
                .padding(start = 61.dp, end = 10.dp),
            color = Color(DisplayUtils.getColor(ResourcesR.color.dynamic_rank_name)),
            fontSize = 11.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
}

/**
 * Adds the row items in order: the lead spacer, the pager card, a gap, then the topic cards.
 * newsClick fires only from the news page's see-more label, newsItemClick from the news rows,
 * dynamicRankClick from the whole rank card and topicClick from each topic card. Each of the last
 * three receives the scheme, or an empty string when it is null.
 */
@OptIn(ExperimentalGlideComposeApi::class)
@Composable
fun NewsAndTopicListView(
    items: NewsAndTopic,
    newsClick: () -> Unit,
    topicClick: (String) -> Unit,
    newsItemClick: (String) -> Unit,
    dynamicRankClick: (String) -> Unit
) {
    LazyRow {
        item { //左边的列表头，给padding
            Spacer(modifier = Modifier.width(16.dp))
        }
        item {
            // The page list is rebuilt on every composition of this item from items.news and
            // items.top. With both null it is empty and the pager gets no pages, though the 140 by
            // 100dp box still takes its place in the row.
            val list = arrayListOf<NewsDynamicItem>()
            items.news?.let {
                list.add(NewsDynamicItem(it, null))
            }
            items.top?.let {
                list.add(NewsDynamicItem(null, it))
            }
            Box(
                modifier = Modifier
                    .width(140.dp)
                    .height(100.dp),
            ) {
                // itemKey returns the NewsDynamicItem itself, so the item's own equality decides
                // page identity; autoScroll advances the pages with an interval of 5000.
                InfiniteLoopPager(
                    items = list,
                    autoScroll = true,
                    interval = 5000,
                    itemKey = {
                        it
                    },
                ) { newsAndDynamicRank, _ ->
                    if (newsAndDynamicRank.isNews()) {
                        val news = newsAndDynamicRank.news
                        val size = news?.list?.size ?: 0
                        // The news page draws only when there is at least one news entry; with
                        // zero entries the page renders nothing while it is showing.
                        if (size >= 1) {
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .fillMaxHeight(),
                            ) {
                                // Only the background is clipped to 8dp rounded corners; the label
                                // and rows are separate children of the Box and are not clipped by
                                // it.
                                Image(
                                    painter = painterResource(R.drawable.news_card_bg),
                                    contentDescription = "",
                                    modifier = Modifier
                                        .fillMaxSize()
                                        .clip(RoundedCornerShape(8.dp)),
                                    contentScale = ContentScale.Crop
                                )
                                // Only this label carries newsClick, not the whole card, so taps
                                // on the rows below go to newsItemClick instead.
                                Text(
                                    text = "查看更多",
                                    modifier = Modifier
                                        .align(Alignment.TopEnd)
                                        .padding(top = 8.dp, end = 8.dp)
                                        .clickable {
                                            newsClick()
                                        },
                                    color = Color(0xFF333333),
                                    fontSize = 11.sp,
                                )
                                // The second row is drawn only when there are at least two entries.
                                // They sit at 30dp and 66dp from the top, 36dp apart.
                                if (!newsAndDynamicRank.news?.list.isNullOrEmpty()) {
                                    // The first row sits 30dp from the top. It is always drawn at
                                    // this point, because the outer check has already required at
                                    // least one entry.
                                    NewsItemView(
                                        modifier = Modifier
                                            .padding(top = 30.dp)
                                            .fillMaxWidth()
                                            .align(Alignment.TopStart)
                                            .clip(RoundedCornerShape(2.dp)),
                                        item = newsAndDynamicRank.news?.list?.get(0),
                                        newsItemClick = newsItemClick
                                    )
                                }
                                // The second row sits 66dp from the top and needs at least two
                                // entries. Entries past the second are never shown, since only
                                // indexes 0 and 1 are read.
                                if (size > 1) {
                                    NewsItemView(
                                        modifier = Modifier
                                            .padding(top = 66.dp)
                                            .fillMaxWidth()
                                            .align(Alignment.TopStart)
                                            .clip(RoundedCornerShape(2.dp)),
                                        item = newsAndDynamicRank.news?.list?.get(1),
                                        newsItemClick = newsItemClick
                                    )
                                }
                            }
                        }
                    } else if (newsAndDynamicRank.isDynamicRank()) {
                        // Unlike the news page, the whole rank card is a single click target, so
                        // every tap anywhere on it reports the top scheme.
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .fillMaxHeight()
                                .clickable {
                                    dynamicRankClick(newsAndDynamicRank.top?.scheme ?: "")
                                },
                        ) {
                            Image(
                                painter = painterResource(R.drawable.dynamic_rank_card_bg),
                                contentDescription = "",
                                modifier = Modifier
                                    .fillMaxSize()
                                    .clip(RoundedCornerShape(8.dp)),
                                contentScale = ContentScale.Fit
                            )

                            // A 90 by 30dp decoration is pinned to the top end and drawn over the
                            // background.
                            Image(
                                painter = painterResource(R.drawable.dynamic_rank_card_corner),
                                contentDescription = "",
                                modifier = Modifier
                                    .width(90.dp)
                                    .height(30.dp)
                                    .align(Alignment.TopEnd),
                                contentScale = ContentScale.Inside
                            )
                            // Only a null title falls back to the string resource; an empty title
                            // is kept as it is and draws nothing.
                            val title = newsAndDynamicRank.top?.title
                                ?: StringUtils.getString(R.string.dynamic_rank_default_title)
                            // One line with ellipsis; the 30dp end padding reserves room at the
                            // top end, where the corner decoration sits.
                            Text(
                                text = title,
                                modifier = Modifier
                                    .align(Alignment.TopStart)
                                    .padding(start = 8.dp, top = 8.dp, end = 30.dp),
                                color = Color(DisplayUtils.getColor(ResourcesR.color.dynamic_rank_title)),
                                fontSize = 12.sp,
                                fontWeight = FontWeight.Medium,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1
                            )
                            // The list backdrop starts 29dp down, just under the title. It is
                            // drawn before the rank rows, and later children of a Box draw on top,
                            // so the rows sit over it.
                            Image(
                                painter = painterResource(R.drawable.dynamic_rank_card_list_bg),
                                contentDescription = "",
                                modifier = Modifier
                                    .fillMaxSize()
                                    .padding(top = 29.dp),
                                contentScale = ContentScale.Fit
                            )

                            // Rows sit at 36dp and 66dp, 30dp apart. Only the first two entries
                            // are ever shown, and indexes 0 and 1 select the two badge styles.
                            if (!newsAndDynamicRank.top?.list.isNullOrEmpty()) {
                                DynamicRankItemView(
                                    modifier = Modifier
                                        .padding(top = 36.dp)
                                        .fillMaxWidth()
                                        .align(Alignment.TopStart),
                                    item = newsAndDynamicRank.top?.list?.get(0),
                                    index = 0
                                )
                                // A second row needs more than one entry in the top list; with a
                                // single entry the card shows one row.
                                val size =
                                    items.top?.list?.size ?: 0
                                if (size > 1) {
                                    DynamicRankItemView(
                                        item = newsAndDynamicRank.top?.list?.get(1),
                                        modifier = Modifier
                                            .padding(top = 66.dp)
                                            .fillMaxWidth()
                                            .align(Alignment.TopStart)
                                            .clip(RoundedCornerShape(2.dp)),
                                        index = 1
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }

        // 8dp gap between the pager card and the first topic card.
        item {
            Spacer(
                modifier = Modifier
                    .width(8.dp)
            )
        }
        // With null or empty topics no topic cards are added, and the row ends after the gap.
        val topics = items.topics
        if (!topics.isNullOrEmpty()) {
            this.items(topics.size) {
                val t = topics[it]
                // Cards cycle through four styles by index modulo 4. The background, both text
                // colours and the icon all use the same slot, so a card's parts always match. For
                // example, index 5 gives 5 % 4 = 1, which picks topic_card_bg_2, the second entry
                // of each colour list and topic_tag_icon_2.
                val bgFlag = when (it % 4) {
                    0 -> {
                        R.drawable.topic_card_bg_1
                    }

                    1 -> {
                        R.drawable.topic_card_bg_2
                    }

                    2 -> {
                        R.drawable.topic_card_bg_3
                    }

                    else -> {
                        R.drawable.topic_card_bg_4
                    }
                }
                // Raw ARGB values are kept as Long because TextWithInlineImage takes a Long and
                // wraps it in Color itself.
                val nameTextColor = when (it % 4) {
                    0 -> {
                        0xFF800909
                    }

                    1 -> {
                        0xFF215A06
                    }

                    2 -> {
                        0xFF2D0A73
                    }

                    else -> {
                        0xFF023E80
                    }
                }

                // Title colour for the same slot, turned into a Color where the title Text is
                // built.
                val titleTextColor = when (it % 4) {
                    0 -> {
                        0xFFFD5A5A
                    }

                    1 -> {
                        0xFF4BC114
                    }

                    2 -> {
                        0xFF732DFF
                    }

                    else -> {
                        0xFF1B98FF
                    }
                }

                // Icon drawn inline before the topic name, from the same slot as the background.
                val rightIconFlag = when (it % 4) {
                    0 -> {
                        R.drawable.topic_tag_icon_1
                    }

                    1 -> {
                        R.drawable.topic_tag_icon_2
                    }

                    2 -> {
                        R.drawable.topic_tag_icon_3
                    }

                    else -> {
                        R.drawable.topic_tag_icon_4
                    }
                }
                // The whole 140 by 100dp card is one click target and reports the topic's scheme,
                // or an empty string when it is null.
                Box(
                    modifier = Modifier
                        .width(140.dp)
                        .height(100.dp)
                        .clickable {
                            topicClick(t.scheme ?: "")
                        },
                ) {
                    Image(
                        painter = painterResource(id = bgFlag),
                        contentDescription = "",
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop
                    )

                    // The title is one line at 8dp from the top; it has no ellipsis, so longer
                    // text is cut at the edge.
                    Text(
                        text = t.title ?: "",
                        modifier = Modifier
                            .align(Alignment.TopStart)
                            .padding(start = 8.dp, top = 8.dp, end = 8.dp),
                        color = Color(titleTextColor),
                        fontSize = 12.sp,
                        maxLines = 1
                    )

                    // The topic name with its leading icon sits 31dp down, below the title.
                    TextWithInlineImage(
                        text = t.topic ?: "",
                        modifier = Modifier
                            .align(Alignment.TopStart)
                            .padding(start = 8.dp, top = 31.dp, end = 8.dp),
                        color = nameTextColor,
                        imagePainter = painterResource(rightIconFlag),
                    )

                    // Up to three avatars are drawn at start offsets of 8, 22 and 36dp, 14dp
                    // apart. Each is 18dp wide, so it overlaps the one before by 4dp and draws
                    // over it. Entries past the third are ignored.
                    val avatars = t.avatars
                    if (!avatars.isNullOrEmpty()) {
                        GlideImage(
                            model = avatars[0],
                            contentDescription = "",
                            modifier = Modifier
                                .padding(start = 8.dp, bottom = 8.dp)
                                .align(Alignment.BottomStart)
                                .size(18.dp)
                                .clip(CircleShape),
                            contentScale = ContentScale.Crop
                        )
                    }

                    // The second avatar needs at least two entries, and the size check keeps
                    // get(1) within range.
                    if ((avatars?.size ?: 0) > 1) {
                        GlideImage(
                            model = avatars?.get(1),
                            contentDescription = "",
                            modifier = Modifier
                                .padding(start = 22.dp, bottom = 8.dp)
                                .align(Alignment.BottomStart)
                                .size(18.dp)
                                .clip(CircleShape),
                            contentScale = ContentScale.Crop
                        )
                    }
                    // The third avatar needs at least three entries.
                    if ((avatars?.size ?: 0) > 2) {
                        GlideImage(
                            model = avatars?.get(2),
                            contentDescription = "",
                            modifier = Modifier
                                .padding(start = 36.dp, bottom = 8.dp)
                                .align(Alignment.BottomStart)
                                .size(18.dp)
                                .clip(CircleShape),
                            contentScale = ContentScale.Crop
                        )
                    }

                    // The message starts at 58dp, past the third avatar slot, which ends at 36 +
                    // 18 = 54dp. It stays at that spot even when fewer avatars are drawn.
                    Text(
                        text = t.msg ?: "",
                        modifier = Modifier
                            .align(Alignment.BottomStart)
                            .padding(start = 58.dp, bottom = 10.dp),
                        color = Color(0xFF333333),
                        fontSize = 11.sp,
                    )
                }
                // This spacer is emitted in the same lazy item right after each card, so every
                // topic card, the last one included, is followed by an 8dp gap.
                Spacer(modifier = Modifier.width(8.dp))
            }
        }
    }
}

/**
 * Draws one news row: a 24dp thumbnail at 8dp, then a title and a subtitle 16dp lower, both
 * starting at 38dp, and an arrow at the end. The whole row reports the item's scheme to
 * newsItemClick, or an empty string when it is null. A null item draws empty texts and a null
 * image model.
 */
@OptIn(ExperimentalGlideComposeApi::class)
@Composable
fun NewsItemView(
    modifier: Modifier,
    item: NewItem?,
    newsItemClick: (String) -> Unit
) {
    Box(
        modifier = modifier.clickable {
            newsItemClick(item?.scheme ?: "")
        },
    ) {
        // The thumbnail is inset 2dp from the top, and its corners are rounded to 2dp after
        // cropping.
        GlideImage(
            model = item?.img,
            contentDescription = "",
            modifier = Modifier
                .padding(start = 8.dp, top = 2.dp)
                .size(24.dp)
                .align(Alignment.TopStart)
                .clip(RoundedCornerShape(2.dp)),
            contentScale = ContentScale.Crop
        )

        // The 38dp start clears the thumbnail, which ends at 8 + 24 = 32dp. The 30dp end keeps the
        // text clear of the arrow, which takes 14 + 8 = 22dp from the end.
        Text(
            text = item?.title ?: "",
            modifier = Modifier
                .align(Alignment.TopStart)
                .padding(start = 38.dp, end = 30.dp),
            color = Color(0xFF333333),
            fontSize = 11.sp,
            fontWeight = FontWeight.Medium,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )

        // The subtitle shares the title's horizontal padding and sits 16dp lower in a smaller,
        // lighter style.
        Text(
            text = item?.subTitle ?: "",
            modifier = Modifier
                .align(Alignment.TopStart)
                .padding(start = 38.dp, top = 16.dp, end = 30.dp),
            color = Color(0xFF999999),
            fontSize = 10.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )

        // The arrow is centred vertically in the row's Box, so it follows the row height, not the
        // title line.
        Image(
            painter = painterResource(R.drawable.news_item_arrow),
            contentDescription = "",
            modifier = Modifier
                .padding(end = 8.dp)
                .align(Alignment.CenterEnd)
                .size(14.dp),
            contentScale = ContentScale.Crop
        )
    }
}

/**
 * Puts an inline icon in front of the text by adding a placeholder to the annotated string and
 * supplying what to draw there through inlineContent. The id "imageId" must be the same in
 * appendInlineContent and in the map key; if they differ, Text finds no content for the
 * placeholder and no icon is drawn. The placeholder is 12sp square and centred on the text line.
 * The image inside it is 12dp with 2dp of end padding, so the icon fits within 10 by 12dp.
 */
@Composable
fun TextWithInlineImage(
    text: String,
    imagePainter: Painter,
    color: Long,
    modifier: Modifier = Modifier,
) {
    // 构建带占位符的AnnotatedString
    val annotatedString = buildAnnotatedString {
        // 在前面添加图片占位符
        appendInlineContent("imageId", "[图片]")
        // The text is appended after the placeholder, so the icon always comes first.
        append(text)
    }

    // 定义InlineTextContent，描述如何渲染占位符
    val inlineContentMap = mapOf(
        "imageId" to InlineTextContent(
            Placeholder(
                width = 12.sp,
                height = 12.sp,
                placeholderVerticalAlign = PlaceholderVerticalAlign.TextCenter
            )
        ) {
            // Inside scales the painter down to fit the padded area and never crops it.
            Image(
                painter = imagePainter,
                contentDescription = "",
                modifier = Modifier
                    .size(12.dp)
                    .padding(end = 2.dp),
                contentScale = ContentScale.Inside
            )
        }
    )

    // lineHeight equals fontSize at 14sp, so the 12sp placeholder fits within one line. No
    // maxLines is set, so long names wrap onto further lines across the full width.
    Text(
        text = annotatedString,
        color = Color(color),
        fontSize = 14.sp,
        inlineContent = inlineContentMap,
        lineHeight = 14.sp,
        modifier = modifier
            .fillMaxWidth()
    )
}
