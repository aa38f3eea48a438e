/*
 * Renders a daily live-stream report card in Compose from one AuthorLiveDaily value.
 * LiveDailyReport stacks three parts: a header row with a date picker and an intro image, an
 * earnings block with duration rows, and two optional sections for traffic sources and diagnosis.
 * Each optional section appears only when its list is non-empty. Each one holds a LazyColumn with
 * a fixed height worked out from the list size, filled by the private LazyListScope extensions
 * sourceItems and questionItems. LiveSourceView draws one source row as a label, a coloured bar
 * scaled by the percentage and the screen width, and the percent text.
 */
package com.bralefen.me.fragment.anchorcenter

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.bralefen.R
import com.bralefen.bean.AuthorLiveDaily
import com.bralefen.bean.ValueDesc
import com.bralefen.bean.ValueDescColor
import com.bralefen.composeui.background
import com.bralefen.composeui.secondaryVariant
import com.bralefen.composeui.surface
import com.bralefen.composeui.tertiary
import com.bralefen.me.fragment.LiveDataIntroImage
import com.bralefen.utils.ColorUtil

/**
 * Lays out the whole report in one white card with 12dp corners. The card has no top padding
 * because the header row adds its own 12dp.
 */
@Composable
fun LiveDailyReport(showSelectTime : () -> Unit, authorLiveDaily : AuthorLiveDaily, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(Color.White, RoundedCornerShape(12.dp))
            .padding(start = 15.dp, end = 15.dp, bottom = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // DateSelect gets validDay, or an empty string when it is null. showSelectTime is passed
        // through unchanged, so the caller decides what a tap on the date does.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 12.dp),
            verticalAlignment = Alignment.Top
        ) {
            //时间选择组件
            DateSelect(
                Modifier,
                showSelectTime = showSelectTime,
                data = authorLiveDaily.validDay ?: ""
            )
            // The weighted spacer takes up all the leftover width, which pushes LiveDataIntroImage
            // to the right edge of the header row.
            Spacer(
                modifier = Modifier.weight(1f)
            )
            //直播数据数据
            LiveDataIntroImage()
        }
       //直播总收益
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
            modifier = Modifier
                .padding(top = 10.dp)
                .fillMaxWidth()
                .background(
                    color = Color(0xFFFCFCFC),
                    shape = RoundedCornerShape(size = 5.dp)
                )
                .padding(start = 16.dp, end = 16.dp, top = 10.dp, bottom = 16.dp)
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                Image(
                    painter = painterResource(id = R.drawable.u7),
                    contentDescription = "",
                    modifier = Modifier.size(20.dp)
                )
                // The amount is shown through a string template, so it is printed in its default
                // text form with no number formatting.
                Text(
                    text = "${authorLiveDaily.amount}",
                    modifier = Modifier.padding(top = 3.dp),
                    color = tertiary,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Bold
                )
            }

            // A fixed unit label shown under the amount.
            Text(
                text = "花椒币",
                color = secondaryVariant,
                fontSize = 12.sp
            )
            //时长
            Spacer(
                modifier = Modifier.height(16.dp)
            )
            // A null liveDurData becomes an empty list, so ValueDescRows always gets a non-null
            // list.
            ValueDescRows(valueDescList = authorLiveDaily.liveDurData ?: emptyList<ValueDesc>())
        }
        // A null liveSourceData counts as size 0, so this section is skipped both when the list is
        // null and when it is empty.
        if((authorLiveDaily.liveSourceData?.size ?: 0) > 0) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
                modifier = Modifier
                    .padding(top = 10.dp)
                    .fillMaxWidth()
                    .background(
                        color = Color(0xFFFCFCFC),
                        shape = RoundedCornerShape(size = 5.dp)
                    )
                    .padding(start = 16.dp,  end = 16.dp, top = 12.dp)
            ) {

                    Text(
                        text = "直播流量来源",
                        color = surface,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold
                    )

                Spacer(
                    modifier = Modifier
                        .padding(top = 8.dp)
                        .fillMaxWidth()
                        .height(0.5.dp)
                        .background(Color(0xFFEDEDED))
                )
                // The list gets a fixed height instead of sizing itself to its rows: 20 + 20 per
                // source + 50 dp. For example, 3 sources give 20 + 60 + 50 = 130dp. Each row is a
                // LiveSourceView plus a 10dp spacer.
                val height = 20 + 20 * (authorLiveDaily.liveSourceData?.size ?: 0) + 50
                LazyColumn(modifier = Modifier
                    .padding(top = 8.dp)
                    .fillMaxWidth()
                    .height(
                        height.dp
                    )) {
                    sourceItems(authorLiveDaily.liveSourceData)
                }
            }
        }
        // This section follows the same rule as the source section: it is shown only when
        // liveQuestion is non-null and has at least one entry.
        if((authorLiveDaily.liveQuestion?.size ?: 0) > 0) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
                modifier = Modifier
                    .padding(top = 10.dp)
                    .fillMaxWidth()
                    .wrapContentHeight()
                    .background(
                        color = Color(0xFFFCFCFC),
                        shape = RoundedCornerShape(size = 5.dp)
                    )
                    .padding(start = 16.dp,  end = 16.dp, top = 12.dp)
            ) {
                Text(
                    text = "直播诊断",
                    color = surface,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold
                )
                Spacer(
                    modifier = Modifier
                        .padding(top = 8.dp)
                        .fillMaxWidth()
                        .height(0.5.dp)
                        .background(Color(0xFFEDEDED))
                )
                // Every question item is a fixed 50dp tall, so the height is 30dp plus 50dp per
                // question. For example, 2 questions give 130dp.
                val height = 30 + 50 * (authorLiveDaily.liveQuestion?.size ?: 0)
                // Holds the line count that questionItems last reported from a text layout. The
                // callback below writes it.
                var state by remember { mutableStateOf(0) }
                LazyColumn(modifier = Modifier
                    .padding(top = 8.dp)
                    .fillMaxWidth()
                    .height(
                        height.dp
                    )) {
                    // setState is called from each question's onTextLayout, so this assignment
                    // runs after every layout of a question's text.
                    questionItems(authorLiveDaily.liveQuestion, setState = {
                        state = it
                    })

                }

            }
        }

    }
}

/**
 * Draws one traffic-source row: the description, a rounded bar whose length is value percent of a
 * width scaled to the screen, and the value followed by "%".
 */
@Composable
fun LiveSourceView(data: ValueDescColor) {
    // The screen width is in dp and is read from the current configuration, so the bar length
    // follows the device width and orientation.
    val i = LocalConfiguration.current.screenWidthDp
    // Integer maths scales the screen width by 230/375 and drops any fraction. A 375dp screen
    // gives 230, and a 412dp screen gives 94760 / 375 = 252.
    var width: Int = (i * 230) / 375

    Row(
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = data.desc,
            color = secondaryVariant,
            fontSize = 12.sp
        )
        // The bar width is width × value / 100 in float maths. On a 375dp screen, a value of 40
        // gives 230 × 40 / 100 = 92dp. The bar colour comes from data.color through
        // ColorUtil.parseColor, wrapped into a Compose Color.
        Spacer(
            modifier = Modifier
                .padding(start = 8.dp)
                .height(10.dp)
                .width((width * (data.value.toFloat()) / 100).dp)
                .background(Color(ColorUtil.parseColor(data.color)), RoundedCornerShape(20.dp))
        )
        // maxLines = 1 keeps the percentage on a single line next to the bar.
        Text(
            text = "${data.value}%",
            color = surface,
            fontSize = 10.sp,
            maxLines = 1
        )
    }
}

/**
 * Adds one lazy item for each source, and a 10dp spacer follows each LiveSourceView. A null list
 * gives a count of 0, so no source rows are added.
 */
private fun LazyListScope.sourceItems(list: List<ValueDescColor>?) {
    items(list?.size ?: 0) { index ->
        list?.get(index)?.let {
            LiveSourceView(it)
            Spacer(
                modifier = Modifier.height(10.dp)
            )
        }
    }
    item {
    }
}

/**
 * Adds one fixed 50dp item for each diagnosis entry, so the item count matches the height formula
 * used in LiveDailyReport. setState receives the line count of each entry's text after layout.
 */
private fun LazyListScope.questionItems(list: List<ValueDesc>?, setState :(Int) -> Unit) {
    items(list?.size ?: 0) { index ->
        list?.get(index)?.let {
            Column(modifier = Modifier.height(50.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // The 34dp row holds the text, and the divider below uses the rest of the 50dp
                // item.
                Row(
                    modifier = Modifier.height(34.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Text is cut to two lines with an ellipsis, so the reported lineCount is at
                    // most 2. Inside onTextLayout, `it` is the TextLayoutResult, which shadows the
                    // ValueDesc `it` used for the text.
                    Text(
                        text = it.desc,
                        color = background,
                        fontSize = 12.sp,
                        textAlign = TextAlign.Center,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2,
                        onTextLayout = {

                            setState(it.lineCount)
                        })
                }
                // Draws a thin divider under each diagnosis entry, 8dp below the text row.
                Spacer(
                    modifier = Modifier
                        .padding(top = 8.dp)
                        .fillMaxWidth()
                        .height(0.5.dp)
                        .background(Color(0xFFEDEDED))
                )

            }

        }
    }

}
