/*
 * Plays a user's voice signature inside the chat card. It builds on DynamicVoiceView, and
 * getLayoutId names its layout. setSignature stores the bean and passes its duration to the base
 * view. A click then stops playback if it is running, or starts it only when the app is neither
 * live nor in a proom. onPlayStart and onPlayStop swap the icon background, so it shows the
 * playing or idle state.
 */
package com.bralefen.newimchat.main.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.compose.runtime.internal.StabilityInferred
import com.bralefen.R
import com.bralefen.baseui.R as BaseUiR
import com.bralefen.bean.VoiceSignatureBean
import com.bralefen.bean.feed.VoiceInfo
import com.bralefen.env.AppEnvLite
import com.bralefen.proom.ProomStateGetter
import com.bralefen.utils.ToastUtils
import com.bralefen.voice.DynamicVoiceView

@StabilityInferred(parameters = 0)
class MsgChatCardVoiceItemView : DynamicVoiceView {

    private var signature: VoiceSignatureBean? = null
    private var iconView: ImageView? = null

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        iconView = findViewById(R.id.msg_chat_card_voice_icon)
        // Clicks do nothing until a signature is set. While playing, a click stops playback. When
        // live or in a proom, it shows a toast instead of playing.
        setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                signature?.let {
                    if (isPlaying()) {
                        stopPlay()
                    } else if (!AppEnvLite.isLiving() && !ProomStateGetter.isInProom()) {
                        val data = VoiceInfo()
                        data.url = signature?.url
                        // A missing duration defaults to 0. A null URL skips playback silently,
                        // with no toast.
                        data.duration = signature?.duration ?: 0L
                        if (null != data.url) play(data)
                    } else {
                        ToastUtils.showToast(AppEnvLite.getContext(), BaseUiR.string.toast_voice_play_disabled)
                    }
                }
            }
        })
    }

    override fun onPlayStart() {
        super.onPlayStart()
        iconView?.setBackgroundResource(R.drawable.msg_chat_card_voice_playing)
    }

    override fun onPlayStop() {
        super.onPlayStop()
        iconView?.setBackgroundResource(R.drawable.msg_chat_card_voice_idle)
    }

    override fun getLayoutId(): Int {
        return R.layout.msg_chat_card_voice_item
    }

    /**
     * Returns the bean last passed to setSignature, which may be null.
     */
    fun getSignature(): VoiceSignatureBean? {
        return signature
    }

    fun setSignature(signature: VoiceSignatureBean?) {
        this.signature = signature
        signature?.let {
            // Converts the duration to Long, then both stores it on the base view and displays it.
            // A null signature clears the stored bean but leaves the previously shown duration as
            // it was.
            val des = it.duration.toLong()
            setDuration(des)
            showDuration(des)
        }
    }
}
