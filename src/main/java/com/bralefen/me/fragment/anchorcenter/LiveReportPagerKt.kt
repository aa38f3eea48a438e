/*
 * Shows a live-streaming report area as a row of three tab titles above a horizontal pager whose
 * pages are the live record list, the daily report and the monthly report. LiveReportPager creates
 * the pager state and shares it with TabRow, which reads currentPage to highlight a tab. A tab tap
 * sends its index back so the pager animates to that page. The daily and monthly pages show
 * NoContent while their data is null.
 */
package com.bralefen.me.fragment.anchorcenter

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.bralefen.bean.AuthorLiveDaily
import com.bralefen.bean.AuthorLiveMonthly
import com.bralefen.bean.LiveRecordBean
import com.bralefen.me.fragment.NoContent

import kotlinx.coroutines.launch

@Composable
fun LiveReportPager(
    data: String,
    liveRecords: List<LiveRecordBean>,
    showSelectTime: () -> Unit,
    showDailySelectTime: () -> Unit,
    daily: AuthorLiveDaily?,
    monthly: AuthorLiveMonthly?,
) {
    // Opens on page 1, the daily report. The page count of 3 must match the three titles in
    // tabsList and the three branches in the pager's when, or tabs and pages would disagree.
    val pagerState = rememberPagerState(
        initialPage = 1,
        pageCount = {
            3
        },
    )

    val coroutineScope = rememberCoroutineScope()

    val tabsList = listOf("开播记录", "直播日报", "直播月报")

    TabRow(
        tabs = tabsList,
        pagerState = pagerState,
        onTabClick = { currentPage ->
            coroutineScope.launch {
                // animateScrollToPage suspends, so it is launched in the composition-bound scope
                // rather than called directly from the click callback.
                pagerState.animateScrollToPage(currentPage)
            }
        },
        modifier = Modifier
            .padding(top = 12.dp)
    )
    // The 300dp minimum height keeps the pager from shrinking when a page such as NoContent is
    // short. Top alignment pins pages of different heights to the top edge.
    HorizontalPager(
        pagerState, modifier = Modifier
            .padding(horizontal = 10.dp)
            .fillMaxWidth()
            .heightIn(min = 300.dp),
        verticalAlignment = Alignment.Top
    ) { index ->
        when (index) {
            0 -> LiveRecordView(data, liveRecords, showSelectTime)

            1 -> if (daily != null) {
                LiveDailyReport(showDailySelectTime, daily)
            } else {
                NoContent()
            }

            2 -> if (monthly != null) {
                LiveMonthlyReport(monthly)
            } else {
                NoContent()
            }

            else -> Unit
        }
    }
}

@Composable
fun TabRow(
    tabs: List<String>,
    pagerState: PagerState,
    onTabClick: (Int) -> Unit,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(56.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Selection is derived from currentPage on each recomposition, so a swipe also moves the
        // highlight. For example, when the pager settles on page 2, only the third title is bold.
        tabs.forEachIndexed { index, title ->
            val isSelected = pagerState.currentPage == index

            TabItem(
                title = title,
                selected = isSelected,
                onClick = { onTabClick(index) }
            )
        }
    }
}

@Composable
fun TabItem(
    title: String,
    selected: Boolean,
    onClick: () -> Unit
) {
    // The unselected color is the same gray with alpha 0x80, about half opacity, so both states
    // keep one hue.
    val textColor = if (selected) Color(0xFF222222) else Color(0x80222222)
    val textWeight = if (selected) FontWeight.Bold else FontWeight.Normal

    // Because clickable comes after padding, the touch area covers the title and indicator but not
    // the 16dp side padding.
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = Modifier
            .padding(horizontal = 16.dp)
            .clickable(onClick = onClick)
    ) {
        Text(
            text = title,
            color = textColor,
            fontSize = 14.sp,
            fontWeight = textWeight,
            modifier = Modifier.padding(bottom = 8.dp)
        )

        // 指示器（仅在选中时显示）
        Box(
            modifier = Modifier
                .width(14.dp)
                .height(3.dp)
                .background(
                    color = if (selected) Color.Black else Color.Transparent,
                    shape = RoundedCornerShape(1.5.dp)
                )
        )
    }
}
