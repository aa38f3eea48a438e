/*
 * Renders the drawer's recently viewed section. It shows at most the first four entries of
 * recentList through the caller's recentSlot, and reports those same entries through onExposure.
 * When showMore returns true, it adds a clickable "更多" label with an arrow to DrawerSection's
 * items slot, which calls onMoreClick.
 */
package com.bralefen.composeui.main.drawer

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bralefen.composeui.R
import com.bralefen.composeui.secondary

/**
 * 侧滑栏常看组件
 */
@Composable
fun DrawerRecent(
    recentList: List<DrawerRecentBean>,
    recentSlot: @Composable RowScope.(Int, DrawerRecentBean) -> Unit,
    modifier: Modifier = Modifier,
    onRecentClick: (item: DrawerRecentBean) -> Unit,
    showMore: () -> Boolean = { recentList.size > 4 },
    onMoreClick: () -> Unit,
    onExposure: (exposureList: List<DrawerRecentBean>) -> Unit,
) {
    // The shown and reported items are the same slice: with six entries, indices 0 to 3; with two,
    // both; with none, an empty list.
    var exposureList = recentList.take(4)
    // Holding the latest onExposure here lets the effect below call the newest callback without
    // restarting when only the lambda changes.
    val exposureCallback by rememberUpdatedState(onExposure)
    // Keyed on recentList, so exposure is reported on first composition and again only when a list
    // not equal to the previous one arrives.
    LaunchedEffect(recentList) {
        exposureCallback.invoke(exposureList)
    }
    DrawerSection(
        title = "最近常看",
        modifier = modifier,
        items = {
            if (showMore.invoke()) {
                Row(
                    modifier = Modifier
                        .align(Alignment.CenterEnd)
                        .clickable {
                            onMoreClick.invoke()
                        },
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = "更多",
                        color = secondary,
                        fontSize = 10.sp
                    )
                    Image(
                        painter = painterResource(R.drawable.ic_more_arrow),
                        contentDescription = "",
                        modifier = Modifier.size(10.dp),
                        contentScale = ContentScale.Fit
                    )
                }
            }
        },
        content = {
            Row(
                modifier = Modifier
                    .padding(start = 6.dp, top = 14.dp, end = 6.dp)
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.Absolute.Left,
                verticalAlignment = Alignment.Top
            ) {
                exposureList.forEachIndexed { index, it ->
                    recentSlot.invoke(this, index, it)
                }
                // With fewer than four entries, a filler takes the leftover width, and the entries
                // stay packed to the left.
                if (recentList.size < 4) Spacer(Modifier.fillMaxWidth())
            }
        },
    )
}
