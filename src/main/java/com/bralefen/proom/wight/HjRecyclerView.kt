package com.bralefen.proom.wight

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.detail.view.ScrollController

/**
 * A list inside the room: while a finger scrolls it, the room's page switcher is held still, as
 * [HjScrollView] does.
 */
class HjRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : RecyclerView(context, attrs) {
    private var scrollController: ScrollController? = null

    fun setScrollController(controller: ScrollController?) {
        scrollController = controller
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        holdPageWhileTouched(scrollController, ev)
        return super.dispatchTouchEvent(ev)
    }
}
