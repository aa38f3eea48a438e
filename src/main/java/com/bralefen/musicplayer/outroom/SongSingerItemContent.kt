/*
 * Draws one row of the singer grid for a lazy-list index. Each entry of pairedItems is a group of
 * singers laid out side by side, and every cell gets weight 1f. Each cell is a bordered box
 * holding a circular initial badge and the singer's name. Tapping anywhere in a cell passes that
 * singer to onSingerClick.
 */
package com.bralefen.musicplayer.outroom

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private class SongSingerItemContent(
    private val pairedItems: List<List<SongLibrarySingerUiModel>>,
    private val onSingerClick: (SongLibrarySingerUiModel) -> Unit
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be within pairedItems. An empty group draws no cells and adds no spacer,
        // but it still takes up 12dp of bottom padding.
        val pair = pairedItems[index]
        // spacedBy puts 12dp between children, so with two cells each one gets (width − 12dp) / 2.
        // For example, a 312dp row gives 150dp per cell.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The border comes before clickable and clickable before the padding, so the whole
            // 52dp-high bordered cell responds to taps.
            pair.forEach { singer ->
                Row(
                    modifier = Modifier
                        .weight(1f)
                        .height(52.dp)
                        .border(
                            width = 1.dp,
                            color = Color(0xFFEEEEEE),
                            shape = RoundedCornerShape(8.dp)
                        )
                        .clickable { onSingerClick(singer) }
                        .padding(horizontal = 10.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Clipping before the background makes the pink fill draw as a 32dp circle
                    // rather than a square.
                    Box(
                        modifier = Modifier
                            .size(32.dp)
                            .clip(CircleShape)
                            .background(DialogButtonPink),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = singer.initial,
                            color = SongListFeedbackBackgroundColor,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                    // The name takes the space left after the badge and the 9dp gap, truncated to
                    // one line with an ellipsis.
                    Text(
                        text = singer.artistName,
                        modifier = Modifier.padding(start = 9.dp),
                        color = PrimaryTextColor,
                        fontSize = 13.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }
            // Keeps a lone singer at half width in the last row
            if (pair.size == 1) {
                // The spacer also gets the 12dp gap, so the lone cell comes out exactly as wide as
                // the cells in two-singer rows.
                Spacer(
                    modifier = Modifier.weight(1f)
                )
            }
        }
    }
}
