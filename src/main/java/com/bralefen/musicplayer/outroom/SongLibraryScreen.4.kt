package com.bralefen.musicplayer.outroom

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bralefen.musicplayer.R

private val PrimaryTextColor = Color(0xFF333333)
private val SecondaryTextColor = Color(0xFF999999)
private val SongListFeedbackBackgroundColor = Color.White
private val SongListFeedbackTextColor = Color(0xFF8F8F8F)
private val SongListRetryStartColor = Color(0xFFFF2398)
private val SongListRetryEndColor = Color(0xFFFF962A)
private val DividerColor = Color(0xFFEFEFEF)

@Composable
private fun SongListErrorState(
    tab: SongLibraryMainTab,
    onRetry: () -> Unit
) {
    // Each test tag is built from the tab, so error states on different tabs can be told apart.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(SongListFeedbackBackgroundColor)
            .testTag(forTab("song-library-error-state", tab)),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The image is decorative, and the text below carries the message.
        Image(
            painter = painterResource(R.drawable.song_empty_icon),
            contentDescription = null,
            modifier = Modifier
                .size(108.dp)
                .testTag(forTab("song-library-error-image", tab))
        )
        Text(
            text = "网络不给力，点击刷新试试",
            modifier = Modifier.padding(top = 20.dp),
            color = SongListFeedbackTextColor,
            fontSize = 14.sp,
            textAlign = TextAlign.Center
        )
        // The 18dp corner radius is half of the 36dp height, so the ends are full semicircles.
        // Clipping before background and clickable keeps the gradient and the press ripple inside
        // that pill shape.
        Box(
            modifier = Modifier
                .padding(top = 17.dp)
                .width(130.dp)
                .height(36.dp)
                .clip(RoundedCornerShape(18.dp))
                .background(
                    brush = Brush.horizontalGradient(
                        colors = listOf(
                            SongListRetryStartColor,
                            SongListRetryEndColor
                        )
                    )
                )
                .clickable(onClick = onRetry)
                .testTag(forTab("song-library-retry", tab)),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = "刷新",
                color = Color.White,
                fontSize = 13.sp,
                textAlign = TextAlign.Center
            )
        }
    }
}

@Composable
private fun SongPreviewPlayer(
    state: SongPreviewPlayerUiState,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(98.dp)
            .background(Color.White)
            // Thin divider line along the top edge
            .drawBehind {
                // The stroke is centred on y = 0, so about half of its width falls above the top
                // edge. The width is 0.5dp converted to pixels, which is 1.5px at density 3.
                drawLine(
                    color = DividerColor,
                    start = Offset.Zero,
                    end = Offset(size.width, 0f),
                    strokeWidth = 0.5f.dp.toPx()
                )
            }
    ) {
        // The fixed 205dp width plus the 20dp start padding ends at 225dp. The play button takes
        // the last 54dp (42dp plus 12dp), so the two stay apart only on boxes at least 279dp wide.
        Column(
            modifier = Modifier
                .padding(start = 20.dp, top = 10.dp)
                .width(205.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = state.title,
                color = PrimaryTextColor,
                fontSize = 12.sp,
                fontWeight = FontWeight.Medium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // A blank subtitle drops the row and its 2dp top padding entirely, leaving the title
            // alone in the column.
            if (state.subtitle.isNotBlank()) {
                Text(
                    text = state.subtitle,
                    modifier = Modifier.padding(top = 2.dp).testTag("song-preview-subtitle"),
                    color = SecondaryTextColor,
                    fontSize = 10.sp,
                    lineHeight = 14.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
        // The 42dp clickable circle is larger than the 26dp button drawn inside it, which makes
        // the tap target bigger than the icon.
        Box(
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(top = 10.dp, end = 12.dp)
                .size(42.dp)
                .clip(CircleShape)
                .clickable(onClick = onClick),
            contentAlignment = Alignment.Center
        ) {
            PlayerPlayButton(
                isPlaying = state.isPlaying,
                modifier = Modifier
                    .size(26.dp)
                    .clip(CircleShape)
            )
        }
        Row(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(start = 20.dp, end = 20.dp, bottom = 24.dp)
                .fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = state.currentTimeText,
                color = SecondaryTextColor,
                fontSize = 10.sp,
                maxLines = 1
            )
            // weight(1f) gives the bar all width left over after the two time labels, and the 8dp
            // side padding is taken from that share.
            PlayerProgress(
                progress = state.progress,
                previewLimitProgress = state.previewLimitProgress,
                modifier = Modifier
                    .padding(start = 8.dp, end = 8.dp)
                    .weight(1f)
                    .height(8.dp)
            )
            Text(
                text = state.durationText,
                color = SecondaryTextColor,
                fontSize = 10.sp,
                maxLines = 1
            )
        }
    }
}
