/*
 * Draws one 80 dp tall news row: a cropped, rounded 60 dp icon loaded by Glide on the left, a
 * one-line title and a one-line description beside it, and a fixed arrow drawable on the right
 * edge. The whole row is a single click target that passes clickParam to the caller's callback.
 */
@file:OptIn(com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi::class)
package com.bralefen.main.exploretag.news.composeview

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bumptech.glide.integration.compose.GlideImage
import com.bralefen.R
import com.bralefen.composeui.hjTheme

/**
 * icon is given to Glide as the image model, and title and msg each end in an ellipsis after one
 * line.
 */
@Composable
fun NewItemUI(
    icon: String,
    title: String,
    msg: String,
    clickParam: String?,
    itemClick: (url: String) -> Unit
) {
    hjTheme {
        // Children are placed by padding inside a Box rather than a Row. Text starts at 88 dp,
        // which is 12 dp past the icon's 16 dp start padding plus 60 dp width. Text ends 40 dp
        // from the right, clear of the 25 dp arrow that sits 10 dp from the edge. The title starts
        // 17 dp from the top and the description 45 dp.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(80.dp)
                .clickable{
                    // A null clickParam is sent as an empty string, so itemClick runs on every tap
                    // and never gets null.
                    itemClick(clickParam ?:"")
                },
            contentAlignment = Alignment.TopStart
        ) {
            //icon
            GlideImage(
                model = icon,
                contentDescription = "",
                modifier = Modifier
                    .padding(start = 16.dp)
                    .size(60.dp)
                    .align(Alignment.CenterStart)
                    .clip(RoundedCornerShape(6.dp)),
                contentScale = ContentScale.Crop
            )
            //title
            Text(
                text = title,
                modifier = Modifier.padding(start = 88.dp, top = 17.dp, end = 40.dp),
                color = Color(0xFF333333),
                fontSize = 16.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            //desc
            Text(
                text = msg,
                modifier = Modifier.padding(start = 88.dp, top = 45.dp, end = 40.dp),
                color = Color(0xFF999999),
                fontSize = 12.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            //image
            Image(
                modifier = Modifier
                    .padding(end = 10.dp)
                    .align(alignment = Alignment.CenterEnd)
                    .size(25.dp),
                painter = painterResource(id = R.drawable.news_item_arrow), contentDescription = ""
            )
        }
    }
}
