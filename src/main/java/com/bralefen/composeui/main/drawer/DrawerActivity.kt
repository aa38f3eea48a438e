/*
 * Renders a titled drawer section whose activity entries form a grid of icon-and-label tiles,
 * three per row. DrawerActivity passes its title and modifier to DrawerSection and fills it with a
 * FlowRow, building one DrawerActivityItem per list entry. Each tile's click hands its whole entry
 * back through onActivityClick. DrawerActivityItem draws a fixed 70dp tile with a Glide-loaded
 * image above a single-line title that is cut off with an ellipsis.
 */
@file:OptIn(com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi::class, androidx.compose.foundation.layout.ExperimentalLayoutApi::class)
package com.bralefen.composeui.main.drawer

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bumptech.glide.integration.compose.GlideImage
import com.bralefen.composeui.tertiary

@Composable
fun DrawerActivity(
    title: String,
    activityList: List<DrawerActivityItemBean>,
    modifier: Modifier = Modifier,
    onActivityClick: (DrawerActivityItemBean) -> Unit,
) = DrawerSection(title, modifier) {
    // The row limit of three must match the index % 3 check below; changing only one of them moves
    // the extra spacing off the middle tile.
    FlowRow(
        modifier = Modifier
            .align(Alignment.CenterHorizontally)
            .padding(top = 13.dp),
        horizontalArrangement = Arrangement.Start,
        maxItemsInEachRow = 3
    ) {
        // Indexes 1, 4, 7 and so on are the middle tiles, for example index 4 is row two, column
        // two. Their padding comes before clickable, so the 20dp gaps do not respond to taps. An
        // empty list leaves only the title.
        activityList.forEachIndexed { index, data ->
            DrawerActivityItem(
                icon = data.icon,
                title = data.title,
                // the middle item of each row of three gets horizontal spacing
                modifier = (if (index % 3 == 1) Modifier.padding(horizontal = 20.dp) else Modifier)
                    .clickable { onActivityClick(data) },
            )
        }
    }
}

@Composable
fun DrawerActivityItem(
    icon: String,
    title: String,
    modifier: Modifier = Modifier,
) {
    // The incoming modifier's padding sits outside size(70.dp), so a padded middle tile still has
    // 70dp of content but takes 110dp of row width.
    Column(
        modifier = modifier
            .size(70.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The 7dp top padding plus the 40dp image leave 23dp of the 70dp tile for the title line.
        GlideImage(
            model = icon,
            contentDescription = "",
            modifier = Modifier
                .padding(top = 7.dp)
                .size(40.dp)
        )
        Text(
            text = title,
            color = tertiary,
            fontSize = 11.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
}
