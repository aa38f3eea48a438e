/*
 * Renders one playlist row in Compose, with a 54dp cover on the left and, to its right, the song
 * name above a line of artist and duration. Glide loads the cover. Its model is typed Any? because
 * it holds either the item's URL string or a local drawable resource id. Both text lines are
 * single-line and ellipsized, so the row keeps its fixed height whatever the data.
 */
@file:OptIn(com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi::class)
package com.bralefen.profile.ta.playlist

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.bumptech.glide.integration.compose.GlideImage
import com.bralefen.R

@Composable
fun PlaylistItemView(item: PersonalPlaylistItem) {
    // An empty cover URL falls back to the placeholder drawable
    var coverSource: Any? = item.coverUrl
    // Only a truly empty string triggers the fallback, so a URL made of spaces still goes to Glide
    // unchanged.
    if (item.coverUrl.isEmpty()) {
        coverSource = R.drawable.playlist_cover_placeholder
    }
    // Because top padding comes before height, the 12dp gap sits outside the 54dp content, giving
    // 66dp per row. The horizontal padding comes after the size, so it insets the content by 16dp
    // on each side.
    Row(
        modifier = Modifier
            .padding(top = 12.dp)
            .fillMaxWidth()
            .height(54.dp)
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The light grey background is applied after clip, so it keeps the same 6dp rounded
        // corners. It shows while the image loads or if loading fails.
        GlideImage(
            model = coverSource,
            contentDescription = "",
            contentScale = ContentScale.Crop,
            modifier = Modifier
                .size(54.dp)
                .clip(RoundedCornerShape(6.dp))
                .background(Color(0xFFE6E6E6))
        )
        Spacer(modifier = Modifier.width(12.dp))
        // weight(1f) gives the text column all the width left after the cover and spacer, so long
        // text ellipsizes instead of widening the row.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = item.songName,
                fontSize = 12.sp,
                color = Color(0xFF333333),
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // With an empty artist list this line begins with the dot separator, and the duration
            // follows.
            Text(
                text = "${item.artistText}·${item.durationText}",
                fontSize = 10.sp,
                color = Color(0xFF999999),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}
