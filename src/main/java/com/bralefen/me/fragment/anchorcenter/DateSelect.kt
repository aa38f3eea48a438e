/*
 * Provides two stateless clickable date widgets: a rounded pill that shows the current date text
 * with a drop-down arrow, and a full-width row for a single day option. Each shows only the string
 * it is given and reports taps through its callback, so the caller must keep the chosen value and
 * pass a new string in for the display to change.
 */
package com.bralefen.me.fragment.anchorcenter

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bralefen.R

@Composable
fun DateSelect(modifier: Modifier = Modifier, showSelectTime: () -> Unit, data: String) {
    // The fixed 24dp height with a 12dp corner radius makes both ends fully round, while
    // wrapContentSize lets the width follow the text.
    Box(
        modifier = modifier
            .wrapContentSize()
            .height(24.dp)
            .background(color = Color(0xFFF5F5F5), shape = RoundedCornerShape(12.dp))
            .clickable { showSelectTime() },
        contentAlignment = Alignment.TopStart
    ) {
        // The 22dp end padding leaves room for the arrow: its 10dp width plus 9dp inset take 19dp,
        // which leaves a 3dp gap after the text.
        Text(
            text = data,
            color = Color(0xFF3E3E3E),
            fontSize = 12.sp,
            fontWeight = FontWeight.Normal,
            modifier = Modifier
                .padding(start = 10.dp, end = 22.dp)
                .align(Alignment.CenterStart),
        )
        // Drawn after the text, so it sits on top at the centre-right edge.
        Image(
            painter = painterResource(R.drawable.i3),
            contentDescription = "",
            modifier = Modifier
                .padding(end = 9.dp)
                .width(10.dp)
                .height(7.dp)
                .align(Alignment.CenterEnd)
        )
    }
}

@Composable
fun DaySelectItemView(day: String, selectDay: () -> Unit) {
    // The click covers the whole full-width, 50dp-tall box, so the entire row is the tap target,
    // not just the text.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(50.dp)
            .clickable {
                selectDay()
            },
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = day,
            color = Color(0xFF3E3E3E),
            fontSize = 14.sp
        )
    }
}
