/*
 * Renders a read-only real-name verification detail screen as a single stateless composable: a
 * tappable back image, a fixed title, a circular avatar loaded by Glide from the given model
 * string, the nickname, then labelled name and ID card rows, plus an optional action button. Every
 * child is placed inside one Box by its own top padding from the Box's top edge, so vertical
 * spacing is absolute rather than stacked. Taps go straight to the caller's lambdas.
 */
@file:OptIn(com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi::class)
package com.bralefen.me.realname

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bumptech.glide.integration.compose.GlideImage
import com.bralefen.R

/**
 * Both callbacks default to no-ops and showAction defaults to false, so a caller passing only the
 * four strings gets a display-only screen with no button.
 */
@Composable
fun RealNameDetailView(
    nick: String,
    avatar: String,
    realName: String,
    idCard: String,
    showAction: Boolean = false,
    onBackClick: ()->Unit = {},
    onActionClick: ()->Unit = {}
) {
    // The 44 dp top padding shifts the whole layout down. Each child's top padding below is
    // measured from this shifted origin, not from the previous child.
    Box(modifier = Modifier.padding(top = 44.dp).fillMaxWidth()) {
        Image(painter = painterResource(id = R.drawable.m3),
            contentDescription = "",
            modifier = Modifier.padding(start = 5.dp).size(30.dp)
                .align(Alignment.TopStart).clickable { onBackClick() }
        )
        Text(
            text = "实名认证",
            modifier = Modifier.padding(top = 2.dp).align(Alignment.TopCenter),
            color = Color(0xFF333333),
            fontSize = 16.sp
        )
        // RoundedCornerShape(50) means 50 percent corners, which turns the 85 dp square into a
        // circle. The clip sits after size so it applies to that square.
        GlideImage(
            model = avatar,
            contentDescription = "",
            modifier = Modifier.padding(top = 136.dp).align(Alignment.TopCenter)
                .size(85.dp).clip(RoundedCornerShape(50))
        )
        Text(
            text = nick,
            modifier = Modifier.padding(top = 241.dp).align(Alignment.TopCenter),
            color = Color(0xFF222222),
            fontSize = 16.sp
        )

        // Each row is centered as a whole, label plus value, so a longer value widens the row and
        // moves the label left. The rows sit 46 dp apart (351 to 397).
        Row(
            modifier = Modifier
                .padding(top = 351.dp)
                .align(Alignment.TopCenter),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Start
        ) {
            Text(
                text = "真实姓名：",
                color = Color(0xFF999999),
                fontSize = 16.sp,
            )
            Text(
                text = realName,
                color = Color(0xFF222222),
                fontSize = 16.sp
            )
        }
        Row(
            modifier = Modifier
                .padding(top = 397.dp)
                .align(Alignment.TopCenter),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Start
        ) {
            Text(
                text = "身份证号：",
                color = Color(0xFF999999),
                fontSize = 16.sp,
            )
            Text(
                text = idCard,
                color = Color(0xFF222222),
                fontSize = 16.sp
            )
        }
        // The button exists only while showAction is true. It is not merely hidden, so it takes no
        // space and cannot be tapped when false.
        if(showAction) {
            // Clip comes before background and clickable, so both the fill and the touch ripple
            // follow the pill shape. A 22 dp radius is half of the 44 dp height.
            Box(
                modifier = Modifier
                    .padding(top = 481.dp).align(Alignment.TopCenter)
                    .size(250.dp, 44.dp).clip(RoundedCornerShape(22.dp))
                    .background(Color(0xFFFF4F9A))
                    .clickable(onClick = onActionClick),
                contentAlignment = Alignment.Center
            ) {
                Text(text = stringResource(id = R.string.Sa), color = Color.White, fontSize = 17.sp)
            }
        }
    }
}
