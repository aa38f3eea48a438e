package com.bralefen.detail

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.LinearLayout
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.FragmentActivity
import com.bralefen.detail.manager.KtvPlayer
import com.bralefen.musicplayer.MusicHelper
import com.bralefen.musicplayer.bean.LrcParser
import com.bralefen.musicplayer.view.FullLyricScreen
import com.bralefen.musicplayer.viewmodel.MusicWidgetViewModel
import com.bralefen.views.titleBarPage

/**
 * The KTV lyric page that the H5 page's "showLyricPage" opens: the full lyric screen
 * (FullLyricScreen) of the song the KTV player holds, from its stored lyric file, at the player's
 * position; without a file, the no-lyric line.
 */
class KtvLyricActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = titleBarPage(this, "歌词")
        val player = KtvPlayer.getInstance()
        val lyrics = LrcParser.parse(MusicHelper.getLyricFileContent(this, player.resourceId)).lines
            .ifEmpty { listOf(MusicWidgetViewModel.NO_LYRIC_LINE) }
        val position = player.position
        val lineIndex = lyrics.indexOfLast { it.timeMillis <= position }.coerceAtLeast(0)
        root.addView(ComposeView(this).apply {
            // The lines are drawn in white and pink.
            setBackgroundColor(Color.BLACK)
            setContent {
                FullLyricScreen(currentTime = position, currentLineIndex = lineIndex, lyrics = lyrics)
            }
        }, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
        setContentView(root)
    }

    companion object {
        @JvmStatic
        fun start(context: Context) {
            val intent = Intent(context, KtvLyricActivity::class.java)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
