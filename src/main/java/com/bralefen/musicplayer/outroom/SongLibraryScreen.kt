package com.bralefen.musicplayer.outroom

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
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
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.bumptech.glide.integration.compose.placeholder
import com.bralefen.musicplayer.R

private val SongPink = Color(0xFFF963B2)
private val DialogButtonPink = Color(0xFFFF61AF)

@Composable
private fun RemoveSongDialog(
    state: SongRemoveDialogUiState,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
) {
    // Back presses and outside taps are ignored while a confirm is in progress, so the dialog
    // stays open until the caller clears isConfirming.
    Dialog(onDismissRequest = { if (!state.isConfirming) onDismiss() }) {
        Box(
            modifier = Modifier
                .width(276.dp)
                .height(143.dp)
                .clip(RoundedCornerShape(16.dp))
                .background(Color.White),
        ) {
            Text(
                text = "确认从歌单移除《${state.song.title}》？\n确认后该歌曲会删除",
                modifier = Modifier
                    .padding(start = 19.dp, top = 22.dp, end = 19.dp)
                    .fillMaxWidth(),
                color = Color(0xFF222222),
                fontSize = 15.sp,
                lineHeight = 21.sp,
                textAlign = TextAlign.Center,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            Box(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(bottom = 16.dp)
                    .width(202.dp)
                    .height(48.dp)
                    .clip(RoundedCornerShape(24.dp))
                    .background(DialogButtonPink)
                    .alpha(if (state.isConfirming) 0.5f else 1f)
                    .clickable(enabled = !state.isConfirming, onClick = onConfirm),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = "确定",
                    color = Color.White,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Medium,
                    maxLines = 1,
                )
            }
        }
    }
}

@Composable
private fun SearchIcon(modifier: Modifier = Modifier) {
    Canvas(modifier = modifier) {
        // Stroke width is converted from dp so the outline keeps the same visual weight at any
        // density.
        val stroke = 1.3.dp.toPx()
        drawCircle(
            color = Color(0xFF6A6A6A),
            radius = size.minDimension * 0.31f,
            center = Offset(size.width * 0.43f, size.height * 0.43f),
            style = Stroke(width = stroke),
        )
        // The handle starts just outside the lens. The circle's edge along the diagonal sits at
        // about 0.43 + 0.31 × 0.707 ≈ 0.65 of the size, so 0.66 leaves a small gap on a square
        // canvas.
        drawLine(
            color = Color(0xFF6A6A6A),
            start = Offset(size.width * 0.66f, size.height * 0.66f),
            end = Offset(size.width * 0.90f, size.height * 0.90f),
            strokeWidth = stroke,
            cap = StrokeCap.Round,
        )
    }
}

/**
 * When disabled, the button fades to 40% and ignores clicks.
 */
@Composable
private fun SongActionButton(
    text: String,
    enabled: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(6.dp))
            .background(SongPink)
            .alpha(if (enabled) 1f else 0.4f)
            .clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = text,
            color = Color.White,
            fontSize = 11.sp,
            fontWeight = FontWeight.Medium,
            maxLines = 1,
        )
    }
}

/**
 * Previews cannot fetch network images, so inspection mode falls back to the bundled drawable.
 * Glide shows the same drawable while loading and on failure.
 */
@OptIn(ExperimentalGlideComposeApi::class)
@Composable
private fun SongCover(
    coverUrl: String,
    isPlaying: Boolean,
    hasAudioUrl: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val shape = RoundedCornerShape(4.dp)
    val inspectionMode = LocalInspectionMode.current
    Box(
        modifier = modifier.clip(shape),
    ) {
        // Previews and songs without a cover show the bundled placeholder image.
        if (inspectionMode || coverUrl.isBlank()) {
            Image(
                painter = painterResource(id = R.drawable.icon_song_cover),
                contentDescription = "歌曲封面",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        } else {
            GlideImage(
                model = coverUrl,
                contentDescription = "歌曲封面",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
                loading = placeholder(R.drawable.icon_song_cover),
                failure = placeholder(R.drawable.icon_song_cover),
            )
        }
        // Without an audio URL the button is dimmed and ignores taps.
        PlayerPlayButton(
            isPlaying = isPlaying,
            modifier = Modifier
                .align(Alignment.Center)
                .size(24.dp)
                .clip(CircleShape)
                .alpha(if (hasAudioUrl) 0.9f else 0.45f)
                .clickable(enabled = hasAudioUrl, onClick = onClick),
        )
    }
}

/**
 * Everything is laid out from minDimension and measured from the top-left corner, so on a
 * non-square canvas the button fills the top-left square.
 */
@Composable
private fun PlayerPlayButton(
    isPlaying: Boolean,
    modifier: Modifier = Modifier,
) {
    Canvas(modifier = modifier) {
        val diameter = size.minDimension
        drawCircle(
            color = Color(0xFF202024),
            radius = diameter / 2f,
            center = Offset(diameter / 2f, diameter / 2f),
        )
        drawCircle(
            color = Color.Gray.copy(alpha = 0.18f),
            radius = diameter * 0.36f,
            center = Offset(diameter / 2f, diameter / 2f),
        )
        // An inset of 14% on each side plus a 72% ring gives 14 + 72 + 14 = 100%, so the ring is
        // centered. Its radius of 0.36 matches the inner disc.
        val ringSize = Size(diameter * 0.72f, diameter * 0.72f)
        val ringTopLeft = Offset(diameter * 0.14f, diameter * 0.14f)
        // The two half arcs together close the ring. Angles run clockwise from three o'clock
        // because y points down, so the white half covers the lower-left side.
        drawArc(
            color = Color.Gray.copy(alpha = 0.42f),
            startAngle = 225f,
            sweepAngle = 180f,
            useCenter = false,
            topLeft = ringTopLeft,
            size = ringSize,
            style = Stroke(
                width = 1.1.dp.toPx(),
                cap = StrokeCap.Round,
            ),
        )
        drawArc(
            color = Color.White,
            startAngle = 45f,
            sweepAngle = 180f,
            useCenter = false,
            topLeft = ringTopLeft,
            size = ringSize,
            style = Stroke(
                width = 2.2.dp.toPx(),
                cap = StrokeCap.Round,
            ),
        )
        // Pause bars are 30% of the diameter tall and vertically centered. At 24dp that is 7.2dp
        // tall with the top at 8.4dp. The bars at 0.43 and 0.57 are symmetric about the middle.
        if (isPlaying) {
            val barWidth = 2.dp.toPx()
            val height = diameter * 0.30f
            val top = (diameter - height) / 2f
            drawLine(
                color = Color.White,
                start = Offset(diameter * 0.43f, top),
                end = Offset(diameter * 0.43f, top + height),
                strokeWidth = barWidth,
                cap = StrokeCap.Round,
            )
            drawLine(
                color = Color.White,
                start = Offset(diameter * 0.57f, top),
                end = Offset(diameter * 0.57f, top + height),
                strokeWidth = barWidth,
                cap = StrokeCap.Round,
            )
        } else {
            // The right-pointing triangle spans 0.34 to 0.66 vertically, so its tip at 0.50 lines
            // up with the center.
            val path = Path().apply {
                moveTo(diameter * 0.43f, diameter * 0.34f)
                lineTo(diameter * 0.43f, diameter * 0.66f)
                lineTo(diameter * 0.67f, diameter * 0.50f)
                close()
            }
            drawPath(path = path, color = Color.White)
        }
    }
}
