package com.bralefen.voice

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import com.bralefen.R

/**
 * The voice signature player of the fish pond's card (ChatFishCreateHolder): the play icon and the
 * clip's length, playing the clip it is given until paused.
 */
class FishVoiceView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    DynamicVoiceView(context, attrs, defStyleAttr) {

    private val iconView: ImageView? = findViewById(R.id.msg_chat_card_voice_icon)

    override fun getLayoutId(): Int = R.layout.msg_chat_card_voice_item

    /** The clip's whole length, shown beside the icon. */
    fun setMaxDuration(duration: Long) {
        showDuration(duration)
    }

    fun pause() {
        stopPlay()
    }

    override fun onPlayStart() {
        super.onPlayStart()
        iconView?.setBackgroundResource(R.drawable.msg_chat_card_voice_playing)
    }

    override fun onPlayStop() {
        super.onPlayStop()
        iconView?.setBackgroundResource(R.drawable.msg_chat_card_voice_idle)
    }
}
