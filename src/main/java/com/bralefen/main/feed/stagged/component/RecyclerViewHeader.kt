// Written for the build: the first commit lacks it. The refresh header of a SwipeToLoadLayout: told
// the pull's progress as a SwipeTrigger, it hands each call to the content trigger set on it.
package com.bralefen.main.feed.stagged.component

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.aspsine.swipetoloadlayout.SwipeTrigger

class RecyclerViewHeader @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs), SwipeTrigger {
    private var contentTrigger: SwipeTrigger? = null

    fun setContentTrigger(trigger: SwipeTrigger?) {
        contentTrigger = trigger
    }

    override fun onPrepare() {
        contentTrigger?.onPrepare()
    }

    override fun onMove(y: Int, isComplete: Boolean, automatic: Boolean) {
        contentTrigger?.onMove(y, isComplete, automatic)
    }

    override fun onRelease() {
        contentTrigger?.onRelease()
    }

    override fun onComplete() {
        contentTrigger?.onComplete()
    }

    override fun onReset() {
        contentTrigger?.onReset()
    }
}
