package com.bralefen.live.view.sticker.v2

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.bralefen.detail.view.ScrollController
import com.bralefen.live.pannel.program.ProgramSyncData

/**
 * The audience's view of the host's program sticker: the synced program list, one name a line.
 */
class ProgramStickerViewWatcher(context: Context) : FrameLayout(context) {
    private var textView: TextView? = null
    private var scrollController: ScrollController? = null
    private var stickerListener: PlayStickerManager.PlayStickerListener? = null
    var relateId: String? = null
        private set

    fun initView() {
        if (textView == null) {
            textView = TextView(context).also {
                addView(it, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            }
        }
    }

    fun setScrollController(controller: ScrollController?) {
        scrollController = controller
    }

    fun setStickerListener(listener: PlayStickerManager.PlayStickerListener?) {
        stickerListener = listener
    }

    fun setProgramData(data: ProgramSyncData, relateId: String?) {
        this.relateId = relateId
        textView?.text = data.list?.mapNotNull { it?.programName }?.joinToString("\n") ?: ""
    }

    fun release() {
        scrollController = null
        stickerListener = null
    }
}
