package com.bralefen.me

import android.media.MediaRecorder
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.bralefen.utils.ToastUtils
import com.bralefen.views.titleBarPage
import java.io.File

/**
 * Records the user's voice signature: the button starts the microphone into a file of the cache
 * and stops it; a recording that could not start says so. "fromWhere" and "reportScene" tell who
 * opened it.
 */
class UserRecordVoiceSignActivity : FragmentActivity() {

    private var recorder: MediaRecorder? = null
    private lateinit var button: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = titleBarPage(this, "声音签名")
        val hint = TextView(this)
        hint.text = "按下按钮，读一段话录下你的声音"
        root.addView(hint)
        button = Button(this)
        button.text = "开始录音"
        button.setOnClickListener { if (recorder == null) start() else stop() }
        root.addView(button)
        setContentView(root)
    }

    private fun start() {
        val file = File(cacheDir, "voice_sign.m4a")
        val r = MediaRecorder()
        try {
            r.setAudioSource(MediaRecorder.AudioSource.MIC)
            r.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            r.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            r.setOutputFile(file.absolutePath)
            r.prepare()
            r.start()
        } catch (e: Exception) {
            r.release()
            ToastUtils.showToast(this, "录音失败，请检查麦克风权限")
            return
        }
        recorder = r
        button.text = "停止录音"
    }

    private fun stop() {
        try {
            recorder?.stop()
        } catch (e: RuntimeException) {
        }
        recorder?.release()
        recorder = null
        button.text = "开始录音"
    }

    override fun onDestroy() {
        if (recorder != null) stop()
        super.onDestroy()
    }
}
