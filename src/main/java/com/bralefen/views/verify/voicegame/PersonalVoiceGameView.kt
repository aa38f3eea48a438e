/*
 * Shows skill-certification entries as a horizontally paged card carousel inside a classic
 * FrameLayout, and reports which entry's order button was tapped. setData clears any earlier child
 * and adds a fresh ComposeView whose content is PersonalVoiceGame; button taps flow from the
 * composable to notifyItemClick and then to the stored listener. dispatchTouchEvent flags a
 * grandparent InnerScrollView on every touch event before normal dispatch. The composable picks a
 * real page count for up to two entries or a near-endless looping count for three or more, and
 * auto-advances one page every three seconds while no scroll is running.
 */
package com.bralefen.views.verify.voicegame

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PageSize
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bralefen.R
import com.bralefen.bean.AnchorSkillCertificationBean
import com.bralefen.views.scrollview.InnerScrollView
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.yield

class PersonalVoiceGameView(context: Context, attrs: AttributeSet): FrameLayout(context, attrs) {

    private val className: String = PersonalVoiceGameView::class.java.simpleName
    /**
     * Replaced on each setData call; while it is null, taps on an order button are silently
     * dropped.
     */
    private var itemClickListener: ItemClickLisenter? = null

    interface ItemClickLisenter {
        fun onItemClick(bean: AnchorSkillCertificationBean)
    }

    /**
     * Each call rebuilds the whole content: removeAllViews discards the previous ComposeView, so
     * only one carousel exists at a time and it restarts at its initial page. The list is captured
     * by the new composition, so new data needs another setData call.
     */
    fun setData(bean: List<AnchorSkillCertificationBean>, itemClickLisenter: ItemClickLisenter?) {
        removeAllViews()
        itemClickListener = itemClickLisenter
        this.addView(ComposeView(context).apply {
            setContent {
                PersonalVoiceGame(bean) {
                    // Taps are routed through notifyItemClick, so the listener is read at tap time
                    // rather than captured by the composable.
                    notifyItemClick(it)
                }
            }
        })
    }

    /**
     * 父View的父View为InnerScrollView时，将其interceptTouch置为true
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Checks the grandparent, not the direct parent. The flag is set to true for every event
        // type, down, move and up alike, before children see the event, and nothing in this class
        // sets it back.
        if(parent.parent is InnerScrollView) {
            val scrollParent = parent.parent as InnerScrollView
            scrollParent.interceptTouch = true
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * With no listener set, the tap does nothing.
     */
    private fun notifyItemClick(   bean: AnchorSkillCertificationBean) {
        itemClickListener?.onItemClick(bean)
    }
}

@OptIn(ExperimentalGlideComposeApi::class)
@Composable
private fun PersonalVoiceGame(
    list: List<AnchorSkillCertificationBean>,
    onClick: (AnchorSkillCertificationBean) -> Unit = {}
) {
    var pageCount: Int
    var initialPage: Int
    // With 0, 1 or 2 entries the pager has exactly that many pages and does not loop. For example,
    // 2 entries give pages 0 and 1. An empty list gives zero pages, so the page content, which
    // divides by list.size, never runs.
    if (list.size in (0..2)) {
        pageCount = list.size
        initialPage = 0
    } else {
        // 三个及以上时无限循环滚动
        pageCount = Int.MAX_VALUE
        // The start page is a multiple of the list size, so page % size is 0 and the first entry
        // shows first, with about 1000 rounds available for swiping backwards. For example, 3
        // entries start at page 3000, and 3000 % 3 = 0.
        initialPage = list.size * 1000
    }
    val scope = rememberCoroutineScope()
    // The count lambda reads pageCount from this composition, which setData's list fixed above.
    val pagerState = rememberPagerState(initialPage = initialPage) {
        pageCount
    }
    // Keyed on pagerState, so the loop starts once for this pager and is cancelled when the
    // composable leaves composition.
    LaunchedEffect(pagerState) {
        yield()
        // 非用户的主动滚动，就切换到下一张图片
        delay(3000L)
        while (true) {
            // While the user drags or an animation is still running, this round is skipped and the
            // loop simply waits another three seconds.
            if (!pagerState.isScrollInProgress) {
                // The animation runs in its own coroutine, so the three-second timing of the loop
                // does not stretch by the length of the animation.
                scope.launch {
                    pagerState.animateScrollToPage(pagerState.currentPage + 1)
                }
            }
            // Gives other work on the same dispatcher a turn before the next timed wait.
            yield()
            delay(3000L)
        }
    }
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Image(
                painterResource(R.drawable.ic_skill_certification),
                contentDescription = "",
                modifier = Modifier.size(14.dp),
                contentScale = ContentScale.FillBounds
            )
            Spacer(modifier = Modifier.width(5.dp))
            Text(
                color = Color(0xFF333333),
                fontSize = 14.sp,
                text = "技能认证：",
                fontWeight = FontWeight.Bold
            )
        }
        Spacer(modifier = Modifier.height(10.dp))
        // Each page is a fixed 198dp wide: a 183dp card plus a 15dp spacer. How many cards show at
        // once depends on the available width. The page index is mapped to an entry with page %
        // list.size, so page 3001 with 3 entries shows entry 1.
        HorizontalPager(
            state = pagerState,
            modifier = Modifier
                .fillMaxWidth()
                .height(85.dp),
            pageSize = PageSize.Fixed(198.dp)
        ) { page: Int ->
            val itemPosition = page % list.size
            // Remembered once per page. It is passed to clickable together with indication = null,
            // so a tap on the button shows no ripple.
            val interactionSource = remember { MutableInteractionSource() }
            Row {
                Box(
                    modifier = Modifier
                        .width(183.dp)
                        .fillMaxHeight()
                ) {
                    // The background image fills the whole card, and the avatar below is drawn
                    // over its top-start corner at 53dp with an 8dp start inset.
                    GlideImage(
                        modifier = Modifier
                            .fillMaxSize(),
                        model = list[itemPosition].bg_image,
                        contentDescription = "",
                        contentScale = ContentScale.FillBounds,
                    )
                    GlideImage(
                        modifier = Modifier
                            .padding(start = 8.dp)
                            .size(53.dp),
                        model = list[itemPosition].pic,
                        contentDescription = "",
                        contentScale = ContentScale.FillBounds,
                    )
                    // Pinned to the bottom-left corner. The price and its units share one bottom
                    // baseline row.
                    Row(
                        modifier = Modifier
                            .align(Alignment.BottomStart)
                            .padding(start = 12.dp, bottom = 5.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Bottom
                    ) {
                        // String interpolation shows price whatever its type.
                        Text(
                            text = "${list[itemPosition].price}",
                            color = Color.White,
                            fontSize = 15.sp,
                            fontWeight = FontWeight.Bold
                        )
                        // Shows unit and price_unit joined by a slash with no spaces.
                        Text(
                            text = list[itemPosition].unit + "/" + list[itemPosition].price_unit,
                            color = Color.White,
                            fontSize = 10.sp
                        )
                    }
                    // A fixed 84dp column at the top-right corner keeps the long name from running
                    // into the avatar.
                    Column(
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .padding(top = 15.dp, end = 10.dp)
                            .width(84.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.End
                    ) {
                        // Limited to one line and ellipsized, so long names keep the card height
                        // fixed.
                        Text(
                            text = list[itemPosition].name,
                            color = Color.White,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Bold,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                        )
                        // Only the first element of segment is shown. An empty segment gives empty
                        // text rather than removing the line.
                        Text(
                            color = Color.White,
                            fontSize = 10.sp,
                            text = if (list[itemPosition].segment.isNotEmpty()) "段位：" + list[itemPosition].segment[0].toString() else "",
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                        )
                        Spacer(modifier = Modifier.height(7.dp))
                        // The modifier order matters: clickable comes before padding, so the
                        // padded area is part of the tap target. The 176dp corner radius is larger
                        // than the button's height, which yields pill-shaped ends.
                        Box(
                            modifier = Modifier
                                .background(
                                    Color.White,
                                    RoundedCornerShape(176.dp)
                                )
                                .clickable(
                                    indication = null,
                                    interactionSource = interactionSource
                                ) { onClick(list[itemPosition]) }
                                .padding(horizontal = 10.dp, vertical = 5.dp)
                        ) {
                            Text(text = "去下单 >", color = Color(0xFF7D4AFA),
                                fontSize = 11.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }
                }
                // Fills out the remaining 15dp of the 198dp page and acts as the gap between
                // cards.
                Spacer(modifier = Modifier.width(15.dp))
            }
        }
    }

}
