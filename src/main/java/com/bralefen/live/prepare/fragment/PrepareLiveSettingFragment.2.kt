package com.bralefen.live.prepare.fragment

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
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
fun PrePareLiveSettingView(
    listener: ClickViewListener,
    introBadge: Boolean,
    hasSetting: Boolean, previewEnabled: Boolean = false,
    function: (() -> Unit)? = {},
) {
    // Compose draws a 0.dp border as a one-pixel hairline. It is white here, so it blends with the
    // background.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(426.dp)
            .background(
                color = Color.White,
                shape = RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp)
            )
            .border(
                width = 0.dp,
                color = Color.White,
                shape = RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp)
            )
    ) {
        Text(
            text = "直播设置",
            modifier = Modifier.padding(top = 14.dp).align(Alignment.TopCenter),
            color = Color(0xFF222222),
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )
        val icon = painterResource(R.drawable.m3)
        // When function is null, tapping the icon does nothing. Its default is an empty lambda.
        Image(
            icon, "", modifier = Modifier
                .padding(start = 10.dp, top = 12.dp)
                .then(
                    Modifier.clickable(onClick = { function?.invoke() })
                )
        )
        // The rows start 40dp down, below the title. Five 50dp rows end at 290dp, inside the 426dp
        // sheet.
        Column(
            modifier = Modifier.padding(top = 40.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The label reads "去添加" until a setting exists, then "去修改".
            val action = if (!hasSetting) "去添加" else "去修改"
            ItemView(
                title = "直播介绍",
                action = action,
                showBadge = introBadge
            ) {
                listener.onSettingClick()
            }
            ItemView("直播预告", if (previewEnabled) "已开启" else "设置") {
                listener.onMusicClick()
            }
            ItemView("才艺类型", "去修改") {
                listener.onCameraClick()
            }
            ItemView("服装类型", "去修改") {
                listener.onBeautyClick()
            }
            ItemView("性格类型", "去修改") {
                listener.onCancel()
            }
        }
    }
}

@Composable
fun ItemView(
    title: String, action: String,
    showBadge: Boolean = false,
    clickAction: (() -> Unit)
) {
    Box(
        modifier = Modifier
            .padding(start = 20.dp, end = 15.dp)
            .height(50.dp)
            .fillMaxWidth()
    ) {
        Text(
            text = title,
            modifier = Modifier.align(alignment = Alignment.CenterStart),
            color = Color(0xFF222222), fontSize = 14.sp
        )
        // Only the action label takes taps; the title, the rest of the row and the arrow icon do
        // not. The 14dp end padding sits before clickable, so the arrow's 14dp strip is outside
        // the tap area.
        Text(
            text = action,
            modifier = Modifier
                .align(alignment = Alignment.CenterEnd)
                .padding(end = 14.dp)
                .clickable(onClick = { clickAction.invoke() }),
            color = Color(0xFF888888), fontSize = 14.sp
        )
        val icon = painterResource(R.drawable.n3)
        Image(
            icon, "", modifier = Modifier
                .size(14.dp)
                .align(alignment = Alignment.CenterEnd)
        )
        if (showBadge) {
            // The padding comes before the size, so the dot is 6dp. A 10dp corner radius on 6dp
            // makes it a circle. Bottom padding of 12dp lifts its centre 6dp above the row's
            // middle, next to the arrow.
            Box(
                modifier = Modifier
                    .padding(end = 12.dp, bottom = 12.dp)
                    .align(alignment = Alignment.CenterEnd)
                    .background(color = Color(0xFFFF0000), shape = RoundedCornerShape(10.dp))
                    .size(6.dp)
            )
        }
    }
}
