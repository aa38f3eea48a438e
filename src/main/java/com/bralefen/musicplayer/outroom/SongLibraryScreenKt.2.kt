package com.bralefen.musicplayer.outroom

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private val SongPink = Color(0xFFF963B2)
private val SecondaryTextColor = Color(0xFF999999)
@Composable
private fun SongLibraryCategories(
    state: SongLibraryCategoryUiState,
    onSelectPlaylist: (SongLibraryCategoryUiModel) -> Unit,
    modifier: Modifier = Modifier
) {
    // With no items, a spacer of the row's 28.dp height holds the place, so content below doesn't
    // shift when categories arrive.
    if (state.items.isEmpty()) {
        Spacer(
            modifier = modifier.height(28.dp)
        )
        return
    }

    Row(
        modifier = modifier
            .height(28.dp)
            .horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        state.items.forEach { item ->
            val selected = item.category == state.selectedCategory?.category
            // Modifier order matters. The border is drawn before the clip, and the clip comes
            // before `clickable` so the ripple stays inside the pill. Padding comes after
            // `clickable`, so the padded area is tappable too.
            Text(
                text = item.name,
                modifier = Modifier
                    .border(
                        width = 1.dp,
                        color = if (selected) SongPink else SecondaryTextColor,
                        shape = SongFilterPillShape
                    )
                    .clip(SongFilterPillShape)
                    .background(Color.Transparent)
                    .clickable { onSelectPlaylist(item) }
                    .padding(
                        horizontal = SongFilterPillHorizontalPadding,
                        vertical = SongFilterPillVerticalPadding
                    )
                    .semantics {
                        // The local `selected` shadows the semantics property of the same name, so
                        // `this.` is required to set the property.
                        this.selected = selected
                        contentDescription = item.name
                    }
                    .testTag("song-library-category:${item.category}"),
                color = if (selected) SongPink else SecondaryTextColor,
                fontSize = 12.sp
            )
        }
    }
}

private val SongFilterPillHorizontalPadding = 8.dp
private val SongFilterPillVerticalPadding = 3.dp
/**
 * A 14.dp radius is half the 28.dp row height, so pills up to that height get fully rounded ends.
 */
private val SongFilterPillShape = RoundedCornerShape(14.dp)

@Preview(showBackground = true, widthDp = 375, heightDp = 812)
@Composable
fun SongLibraryFavoritePreview() {
    SongLibraryScreenPreviewContent(
        uiState = SongLibraryPreviewData.favoriteState()
    )
}

@Preview(showBackground = true, widthDp = 375, heightDp = 812)
@Composable
fun SongLibraryPlaylistEmptyPreview() {
    SongLibraryScreenPreviewContent(
        uiState = SongLibraryPreviewData.playlistEmptyState()
    )
}

@Preview(showBackground = true, widthDp = 375, heightDp = 812)
@Composable
fun SongLibraryPlaylistListPreview() {
    SongLibraryScreenPreviewContent(
        uiState = SongLibraryPreviewData.playlistListState()
    )
}

@Preview(showBackground = true, widthDp = 375, heightDp = 812)
@Composable
fun SongLibraryRemoveDialogPreview() {
    SongLibraryScreenPreviewContent(
        uiState = SongLibraryPreviewData.removeDialogState()
    )
}
