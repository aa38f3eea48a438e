/*
 * Shows a streamer's live-session records as cards inside a white rounded panel with a date
 * selector on top. LiveRecordView sizes the panel from the record count, draws DateSelect, then
 * shows either the list or NoContent. LiveRecordList hands the records to populateRecordList,
 * which builds one LiveRecordItemView per record in a LazyColumn. Each card shows the session time
 * and five statistics. Tapping its detail label calls openLiveDetail, which opens an in-app H5
 * page for that record's liveId.
 */
package com.bralefen.me.fragment.anchorcenter

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.bralefen.bean.LiveRecordBean
import com.bralefen.h5.H5UrlConstants
import com.bralefen.me.fragment.NoContent
import com.bralefen.utils.JumpUtils

/**
 * Builds one fixed-height card: a header row, a 1dp divider, then five label/value rows. Each row
 * places its label at the start and its value at the end of a full-width Box. A null addTime is
 * shown as an empty string.
 */
@Composable
fun LiveRecordItemView(record: LiveRecordBean) {
    // Padding comes before height, clip and background, so the 10dp top gap stays outside the
    // rounded card. The card itself is exactly 210dp, which gives the 220dp per item assumed by
    // LiveRecordView.
    Column(
        modifier = Modifier
            .padding(top = 10.dp)
            .fillMaxWidth()
            .height(210.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(
                Color(0xFFFCFCFC),
                shape = RoundedCornerShape(12.dp)
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Both header texts sit in one Box and are placed by their own align modifiers instead of
        // a Row, so the date and the detail label can overlap if either grows long.
        Box(
            modifier = Modifier
                .fillMaxWidth(),
            contentAlignment = Alignment.TopStart
        ) {
            Text(
                text = record.addTime ?: "",
                modifier = Modifier
                    .padding(start = 16.dp, top = 16.dp)
                    .align(Alignment.TopStart),
                color = Color(0xFF333333),
                fontSize = 12.sp,
                fontWeight = FontWeight.Medium
            )
            // Only this label is clickable, not the whole card, so taps elsewhere on the card do
            // nothing.
            Text(
                text = "查看详情",
                modifier = Modifier
                    .padding(top = 16.dp, end = 16.dp)
                    .align(Alignment.TopEnd)
                    .clickable {
                        openLiveDetail(record)
                    },
                color = Color(0xFFFF61AF),
                fontSize = 12.sp
            )
        }

        // The background is applied after the padding and before the 1dp height, so only a thin
        // inset line is coloured, with 16dp margins on each side and 10dp above.
        Box(
            modifier = Modifier
                .padding(16.dp, 10.dp, 16.dp)
                .fillMaxWidth()
                .background(Color(0xFFEDEDED))
                .height(1.dp)
        )

        // The rows from here on share the same layout. There is 16dp padding on the start, top and
        // end with none below, and a grey medium-weight label at the start with a dark value at
        // the end.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp, 16.dp, 16.dp, 0.dp),
            contentAlignment = Alignment.TopStart
        ) {
            Text(
                text = "新增关注：",
                modifier = Modifier
                    .align(Alignment.TopStart),
                color = Color(0xFF999999),
                fontSize = 12.sp,
                fontWeight = FontWeight.Medium
            )
            Text(
                text = record.newAddFollower.toString(),
                modifier = Modifier
                    .align(Alignment.TopEnd),
                color = Color(0xFF333333),
                fontSize = 12.sp
            )
        }

        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp, 16.dp, 16.dp, 0.dp),
            contentAlignment = Alignment.TopStart
        ) {
            Text(
                text = "观看用户：",
                modifier = Modifier
                    .align(Alignment.TopStart),
                color = Color(0xFF999999),
                fontSize = 12.sp,
                fontWeight = FontWeight.Medium
            )
            Text(
                text = record.watchUser.toString(),
                modifier = Modifier
                    .align(Alignment.TopEnd),
                color = Color(0xFF333333),
                fontSize = 12.sp
            )
        }

        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp, 16.dp, 16.dp, 0.dp),
            contentAlignment = Alignment.TopStart
        ) {
            Text(
                text = "本场活跃用户：",
                modifier = Modifier
                    .align(Alignment.TopStart),
                color = Color(0xFF999999),
                fontSize = 12.sp,
                fontWeight = FontWeight.Medium
            )
            Text(
                text = record.activeUsers.toString(),
                modifier = Modifier
                    .align(Alignment.TopEnd),
                color = Color(0xFF333333),
                fontSize = 12.sp
            )
        }

        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp, 16.dp, 16.dp, 0.dp),
            contentAlignment = Alignment.TopStart
        ) {
            Text(
                text = "送礼用户：",
                modifier = Modifier
                    .align(Alignment.TopStart),
                color = Color(0xFF999999),
                fontSize = 12.sp,
                fontWeight = FontWeight.Medium
            )
            Text(
                text = record.giftSenders.toString(),
                modifier = Modifier
                    .align(Alignment.TopEnd),
                color = Color(0xFF333333),
                fontSize = 12.sp
            )
        }

        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp, 16.dp, 16.dp, 0.dp),
            contentAlignment = Alignment.TopStart
        ) {
            Text(
                text = "花椒币：",
                modifier = Modifier
                    .align(Alignment.TopStart),
                color = Color(0xFF999999),
                fontSize = 12.sp,
                fontWeight = FontWeight.Medium
            )
            Text(
                text = record.giftAmount.toString(),
                modifier = Modifier
                    .align(Alignment.TopEnd),
                color = Color(0xFF333333),
                fontSize = 12.sp
            )
        }

    }
}

/**
 * The URL is the detail constant with liveId appended directly, with no separator or encoding
 * added here. The page is opened with the given title through the JumpUtils builder chain.
 */
private fun openLiveDetail(bean: LiveRecordBean) {
    val url = H5UrlConstants.LIVE_RECORD_DETAIL + bean.liveId
    JumpUtils.H5Inner
        .url(url)
        .flag(false)
        .title("开播详情")
        .start()
}

/**
 * The 42dp top padding keeps the first card below the DateSelect, which is drawn in the same
 * parent Box.
 */
@Composable
fun LiveRecordList(liveRecords: List<LiveRecordBean>) {
    LazyColumn(
        modifier = Modifier.padding(top = 42.dp, start = 16.dp, end = 16.dp)
    ) {
        populateRecordList(liveRecords, this)
    }
}

/**
 * Creates one lazy item per index and reads the record from the list by that index. The
 * LazyListScope is passed in explicitly because this is a plain function, not an extension.
 */
private fun populateRecordList(list: List<LiveRecordBean>, scope: LazyListScope) {
    scope.items(list.size) { index ->
        LiveRecordItemView(list[index])
    }
}

/**
 * The data string is passed through unchanged to DateSelect as its displayed value. showSelectTime
 * is the callback DateSelect invokes to open the time picker.
 */
@Composable
fun LiveRecordView(
    data: String,
    liveRecords: List<LiveRecordBean>,
    showSelectTime: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Each record item takes 220dp (a 210dp card plus its 10dp top gap), plus room for the date
    // selector
    val height = if (liveRecords.isNotEmpty()) {
        (50 + 220 * liveRecords.size).dp
    } else {
        // With no records, the fixed 300dp height leaves room for NoContent and the selector
        // instead of shrinking to the 50dp base. For example, two records give 50 + 440 = 490dp.
        300.dp
    }
    // The panel height is fixed to the computed value, so the outer layout reserves space for
    // every card even though the inner LazyColumn creates them lazily.
    Box(
        modifier = modifier
            .height(height)
            .clip(RoundedCornerShape(12.dp))
            .background(Color.White, RoundedCornerShape(12.dp)),
        contentAlignment = Alignment.TopStart,
    ) {
        // DateSelect is drawn first and the list or NoContent is stacked over the same top-left
        // area. Only the list's 42dp top padding keeps the two apart.
        DateSelect(
            modifier = Modifier.padding(16.dp, 12.dp, 0.dp),
            showSelectTime,
            data
        )
        // This uses the same emptiness test as the height calculation, so the 300dp height is
        // always paired with NoContent.
        if (liveRecords.isNotEmpty()) {
            LiveRecordList(liveRecords)
        } else {
            NoContent()
        }
    }
}
