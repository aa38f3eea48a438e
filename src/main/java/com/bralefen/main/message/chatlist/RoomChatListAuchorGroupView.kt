package com.bralefen.main.message.chatlist

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

/**
 * The anchor's group block in the room chat list header. It reports to the header through
 * [AuchorGroupListener]; it is empty and gone until something fills it.
 */
class RoomChatListAuchorGroupView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var listener: AuchorGroupListener? = null

    fun setListener(l: AuchorGroupListener?) {
        listener = l
    }

    fun isVisible(): Boolean = visibility == View.VISIBLE

    interface AuchorGroupListener
}
