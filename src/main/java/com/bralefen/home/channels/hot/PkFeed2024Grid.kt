package com.bralefen.home.channels.hot

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bralefen.baseui.R
import com.bralefen.composeFontFamily
import com.bralefen.composeui.main.list.LiveGrid

/**
 * The PK pair of the hot list ([PkFeed2004ViewHolder]): [title] over the two rooms side by side,
 * each a live cell that opens its own side. The covers give way while [isPlaying] is true, so the
 * streams played under them show.
 */
@Composable
fun pkFeed2024Grid(
    leftGrid: HotFeedGrid,
    rightGrid: HotFeedGrid,
    isPlaying: Boolean,
    title: String,
    onLeftClick: () -> Unit,
    onRightClick: () -> Unit,
) {
    Column(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        if (title.isNotEmpty()) {
            Text(text = title, fontSize = 14.sp, modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp))
        }
        Row(horizontalArrangement = Arrangement.spacedBy(4.dp), modifier = Modifier.fillMaxWidth()) {
            listOf(leftGrid to onLeftClick, rightGrid to onRightClick).forEach { (grid, onClick) ->
                LiveGrid(
                    cover = grid.image_256,
                    coverPlaceholder = R.drawable.play_place_holder,
                    anchorName = grid.title,
                    heatValue = grid.current_heat,
                    modifier = Modifier.weight(1f).clickable { onClick() },
                    location = grid.location,
                    heatFont = composeFontFamily(),
                    isPkMode = true,
                    coverVisible = !isPlaying,
                )
            }
        }
    }
}
