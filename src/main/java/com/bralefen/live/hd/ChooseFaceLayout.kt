package com.bralefen.live.hd

import android.content.Context
import android.os.Handler
import android.widget.LinearLayout
import android.widget.TextView
import com.bralefen.h5.PlayGameCallBack

/**
 * The face-effect panel of a link: the effects themselves come from the effect engine, which is
 * outside this build, so the panel offers the "none" entry, which tells the message handler that no
 * face effect is wanted (MSG_FACE_NONE, the code the bar's face panel sends).
 */
class ChooseFaceLayout(context: Context) : LinearLayout(context) {

    companion object {
        const val MSG_FACE_SELECTED = 2 + 9810
        const val MSG_FACE_NONE = 3 + 9810
    }

    private var messageHandler: Handler? = null
    private var playGameCallBack: PlayGameCallBack? = null
    private val noneItem = TextView(context)

    init {
        orientation = HORIZONTAL
        noneItem.text = "无"
        noneItem.setOnClickListener {
            noneItem.isSelected = true
            messageHandler?.let { it.sendMessage(it.obtainMessage(MSG_FACE_NONE)) }
        }
        addView(noneItem)
    }

    fun setMessageHandler(handler: Handler?) {
        messageHandler = handler
    }

    fun setPlayGameCallBack(callBack: PlayGameCallBack?) {
        playGameCallBack = callBack
    }

    /** Lets go of the handler and the game hook; the panel sends nothing after. */
    fun release() {
        messageHandler = null
        playGameCallBack = null
    }

    /** Shows the panel's entries again, none of them selected. */
    fun refresh() {
        noneItem.isSelected = false
    }
}
