package com.prinono.zego

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.bralefen.detail.refactor.livefeature.actionbar.ExternalGiftSequenceView

/** The legacy room's bottom bar; it holds the external gift bar that the gift sequence manager binds. */
class PlayBottomView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    val externalGiftSequence = ExternalGiftSequenceView(context).also { addView(it) }
}
