package com.bralefen.musicplayer.outroom

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bralefen.musicplayer.R

private val PrimaryTextColor = Color(0xFF333333)

private val SecondaryTextColor = Color(0xFF999999)

private val SongPink = Color(0xFFF963B2)

private val FavoriteColor = Color(0xFFFFBA19)

@Composable
private fun SongLibrarySongRow(
    tab: SongLibraryMainTab,
    model: SongLibrarySongUiModel,
    isPlaying: Boolean,
    onCoverClick: (SongLibrarySongUiModel) -> Unit,
    onFavoriteClick: (SongLibrarySongUiModel) -> Unit,
    onAddClick: (SongLibrarySongUiModel) -> Unit,
    onRemoveClick: (SongLibrarySongUiModel) -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(45.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A blank songId is passed down as hasSongId = false, and the favorite icon below is not
        // clickable for the same condition.
        SongCover(
            coverUrl = model.coverUrl,
            isPlaying = isPlaying,
            hasSongId = model.songId.isNotBlank(),
            onClick = { onCoverClick(model) },
            modifier = Modifier.size(45.dp),
        )
        // The weight takes whatever width is left after the fixed-width items: 45dp cover, 9dp
        // gap, 41dp favorite slot (10 + 18 + 13) and 54dp button. The 45dp minimum stops the title
        // column from collapsing on very narrow rows.
        Column(
            modifier = Modifier
                .padding(start = 9.dp)
                .weight(1f)
                .defaultMinSize(minWidth = 45.dp),
            verticalArrangement = Arrangement.Center,
        ) {
            Text(
                text = model.title,
                color = PrimaryTextColor,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 18.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            Row(
                modifier = Modifier.padding(top = 5.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The artist is capped at 126dp and ellipsized, so a long artist name cannot push
                // the duration off the row.
                Text(
                    text = model.artistText,
                    modifier = Modifier
                        .widthIn(max = 126.dp),
                    color = SecondaryTextColor,
                    fontSize = 11.sp,
                    lineHeight = 14.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                Text(
                    text = model.durationText,
                    modifier = Modifier.padding(start = 10.dp),
                    color = SecondaryTextColor,
                    fontSize = 11.sp,
                    lineHeight = 14.sp,
                    overflow = TextOverflow.Clip,
                    maxLines = 1,
                )
            }
        }
        Image(
            painter = painterResource(
                id = if (model.isFavorited) {
                    R.drawable.icon_song_collected
                } else {
                    R.drawable.icon_song_normal
                },
            ),
            contentDescription = if (model.isFavorited) "已收藏" else "收藏",
            colorFilter = if (model.isFavorited) {
                ColorFilter.tint(FavoriteColor)
            } else {
                null
            },
            modifier = Modifier
                .padding(start = 10.dp, end = 13.dp)
                .size(18.dp)
                .clickable(enabled = model.songId.isNotBlank()) { onFavoriteClick(model) },
        )
        // The playlist tab always shows an enabled remove button. Other tabs show the add button,
        // enabled per model, and labelled "已加入" once the song is in the orderable list.
        if (tab == SongLibraryMainTab.PLAYLIST) {
            SongActionButton(
                text = "移除",
                enabled = true,
                modifier = Modifier
                    .width(54.dp)
                    .height(27.dp),
                onClick = { onRemoveClick(model) },
            )
        } else {
            SongActionButton(
                text = if (model.isInOrderableList) "已加入" else "加入歌单",
                enabled = model.isAddEnabled,
                modifier = Modifier
                    .width(54.dp)
                    .height(27.dp),
                onClick = { onAddClick(model) },
            )
        }
    }
}

@Composable
private fun SongLibraryTabs(
    tab: SongLibraryMainTab,
    onTabSelected: (SongLibraryMainTab) -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier.height(25.dp),
        horizontalArrangement = Arrangement.spacedBy(20.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Tabs appear in the enum's declaration order.
        SongLibraryMainTab.values().forEach { item ->
            val selected = item == tab
            Column(
                modifier = Modifier
                    .height(25.dp)
                    .clickable { onTabSelected(item) },
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    text = item.title,
                    color = if (selected) SongPink else PrimaryTextColor,
                    fontSize = 15.sp,
                    fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
                    maxLines = 1,
                )
                Spacer(modifier = Modifier.height(3.dp))
                // The unselected indicator is still drawn, in white, rather than left out. This
                // keeps every tab the same height, so titles stay aligned.
                Box(
                    modifier = Modifier
                        .width(14.dp)
                        .height(3.dp)
                        .clip(RoundedCornerShape(2.dp))
                        .background(if (selected) SongPink else Color.White),
                )
            }
        }
    }
}
