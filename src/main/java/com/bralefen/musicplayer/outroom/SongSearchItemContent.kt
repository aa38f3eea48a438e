/*
 * Renders one search result by list index as a single full-width line of text, and tapping it
 * hands that result string back through onValueClick.
 */
package com.bralefen.musicplayer.outroom

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private class SongSearchItemContent(
    private val items: List<String>,
    private val keyword: String,
    private val onValueClick: (String) -> Unit
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be below items.size, otherwise this lookup throws.
        val value = items[index]
        // The clickable comes before the padding, so the 13dp vertical padding is part of the tap
        // area; long results are cut to one line with an ellipsis.
        Text(
            text = value.highlighted(keyword),
            modifier = Modifier
                .fillMaxWidth()
                .clickable { onValueClick(value) }
                .padding(vertical = 13.dp),
            color = PrimaryTextColor,
            fontSize = 14.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}
