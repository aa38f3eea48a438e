package com.bralefen.newimchat.newsyahello

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.TextView
import com.bralefen.R

/**
 * The say-hello dialog for one user (uid), as SayHelloDialogManager builds and shows it. Its voice
 * greeting entry is on or off as setVoiceControls says; when off, disableMsg (if any) shows why.
 */
class SayHelloDialog(activity: Activity, val uid: String) : Dialog(activity) {

    private val voiceView: TextView
    private val disabledView: TextView

    init {
        setContentView(R.layout.dialog_say_hello)
        voiceView = findViewById(R.id.say_hello_voice)
        disabledView = findViewById(R.id.say_hello_voice_disabled)
    }

    fun setVoiceControls(enableVoice: Boolean, disableMsg: String?) {
        voiceView.isEnabled = enableVoice
        disabledView.text = disableMsg ?: ""
        disabledView.visibility = if (!enableVoice && !disableMsg.isNullOrEmpty()) View.VISIBLE else View.GONE
    }
}
