package com.bralefen.musicplayer.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bralefen.musicplayer.bean.LyricLine
import com.bralefen.musicplayer.bean.MusicIcon
import com.bralefen.musicplayer.bean.MusicIconType

/**
 * The song-request card of a room: the row of control icons that the view model's weight list
 * holds (each icon's size is its type's size in dp), the current song's name while the widget is
 * open, and the current lyric line while the widget shows its own lyrics (with the lyric button
 * on, the lyric screen: FullLyricScreen). Nothing is drawn while
 * the widget is hidden. A tap on an icon goes to the action of its type; the request icon carries a
 * dot while the host has requests waiting.
 */
@Composable
fun MusicWidget(
    weights: List<MusicIcon>,
    isProom: Boolean,
    isShowList: Boolean,
    isJiaoWo: Boolean,
    openWidget: Boolean,
    showWidget: Boolean,
    openCi: Boolean,
    currentTime: Long,
    currentLineIndex: Int,
    lyrics: List<LyricLine>,
    showOldLyrics: Boolean,
    songName: String,
    showOrderCount: Boolean,
    onOpenDialog: () -> Unit,
    onClose: () -> Unit,
    onNext: () -> Unit,
    onOpenCi: () -> Unit,
    onBanZou: () -> Unit,
    onPlay: () -> Unit,
) {
    if (!showWidget) return
    Column(modifier = Modifier.padding(4.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            weights.forEach { icon ->
                Box(
                    modifier = Modifier
                        .padding(horizontal = 4.dp)
                        .testTag("music_icon_" + icon.type.name)
                        .clickable {
                            when (icon.type) {
                                MusicIconType.DianGe -> onOpenDialog()
                                MusicIconType.ZanTing -> onPlay()
                                MusicIconType.BanZou -> onBanZou()
                                MusicIconType.GeCi -> onOpenCi()
                                MusicIconType.Next -> onNext()
                                MusicIconType.Close -> onClose()
                            }
                        }
                ) {
                    Image(
                        painter = painterResource(icon.iconResId),
                        contentDescription = icon.type.name,
                        modifier = Modifier.size(icon.size.dp)
                    )
                    if (icon.type == MusicIconType.DianGe && showOrderCount) {
                        Box(
                            modifier = Modifier
                                .align(Alignment.TopEnd)
                                .size(6.dp)
                                .background(Color.Red, CircleShape)
                        )
                    }
                }
            }
        }
        if (openWidget && songName.isNotEmpty()) {
            Text(
                text = songName,
                color = Color.White,
                fontSize = 12.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
        val line = lyrics.getOrNull(currentLineIndex)
        if (openWidget && showOldLyrics && openCi && lyrics.isNotEmpty()) {
            // The lyric button's screen: the song's lines around the current one, sung word by word.
            Box(modifier = Modifier.size(width = 220.dp, height = 96.dp).testTag("music_lyric_screen")) {
                FullLyricScreen(currentTime = currentTime, currentLineIndex = currentLineIndex, lyrics = lyrics)
            }
        } else if (openWidget && showOldLyrics && line != null) {
            Text(
                text = line.rawText,
                color = Color.White,
                fontSize = 12.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}
