package com.bralefen.me

import android.app.Activity
import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.bralefen.bean.VoiceSignatureBean
import com.bralefen.views.titleBarPage

/**
 * Plays the user's recorded voice signature ("voiceSignature"); "重新录制" hands back
 * deleteVoiceSignature, on which the opener starts the recorder again.
 */
class UserPlayVoiceSignActvity : FragmentActivity() {

    private var player: MediaPlayer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val voiceSignature = intent.getParcelableExtra<VoiceSignatureBean>("voiceSignature")
        val root = titleBarPage(this, "声音签名")
        val state = TextView(this)
        state.text = if (intent.getIntExtra("status", 0) == 1) "审核中" else "已录制"
        root.addView(state)
        val play = Button(this)
        play.text = "播放"
        play.setOnClickListener { play(voiceSignature?.url) }
        root.addView(play)
        val again = Button(this)
        again.text = "重新录制"
        again.setOnClickListener {
            setResult(Activity.RESULT_OK, Intent().putExtra("deleteVoiceSignature", true))
            finish()
        }
        root.addView(again)
        setContentView(root)
    }

    private fun play(url: String?) {
        if (url.isNullOrEmpty()) return
        player?.release()
        player = MediaPlayer().apply {
            try {
                setDataSource(url)
                setOnPreparedListener { it.start() }
                prepareAsync()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onDestroy() {
        player?.release()
        player = null
        super.onDestroy()
    }
}
