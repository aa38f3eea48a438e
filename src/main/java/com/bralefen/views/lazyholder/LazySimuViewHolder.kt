package com.bralefen.views.lazyholder

import android.view.ViewGroup
import com.bralefen.base.DragListener
import com.bralefen.bean.chat.ChatGongmu
import com.bralefen.immerse.getTopInset
import com.bralefen.push.bean.PushSimuBean
import com.bralefen.resources.utils.Resource
import com.bralefen.views.live.LiveSimuView

/**
 * Each add call creates a new LiveSimuView in the container and tracks it until removeAllViews.
 */
class LazySimuViewHolder {
    private var landscape: Boolean = false
    private var views = arrayListOf<LiveSimuView>()

    /** The room's drag listener: taken by views whose add call gives none. */
    private var dragListener: DragListener? = null

    companion object;

    private fun createView(container: ViewGroup, dragListener: DragListener?): LiveSimuView {
        // The landscape flag is read at creation. Existing views only get setLandscape. Portrait
        // adds the top inset to 2 dp.
        val topMargin = if (landscape) {
            Resource.dpToPx(45)
        } else {
            Resource.dpToPx(2) + getTopInset()
        }
        val view = LiveSimuView(container.context)
        val layoutParams = ViewGroup.MarginLayoutParams(
            if (landscape) {
                Resource.dpToPx(188)
            } else {
                Resource.dpToPx(335)
            },
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            this.topMargin = topMargin
        }
        view.setTopMargin(topMargin)
        view.setDragLimit(Resource.dpToPx(50))
        view.setDragListener(dragListener ?: this.dragListener)
        // Closing detaches the view but keeps it in views until removeAllViews clears the list.
        view.setOnCloseListener {
            removeView(it)
        }
        container.addView(view, layoutParams)
        views.add(view)
        return view
    }

    fun reset() {
        this.landscape = false

        removeAllViews()
    }

    fun removeAllViews() {
        views.forEach {
            try {
                // views that already left their parent are skipped, the rest still get removed
                (it.parent as? ViewGroup)?.removeView(it)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // The list is cleared even when some removals threw.
        views.clear()
    }

    /** The views on show take [listener] too. */
    fun setDragListener(listener: DragListener?) {
        dragListener = listener
        views.forEach {
            it.setDragListener(listener)
        }
    }

    /** Removes the views and forgets the room's drag listener. */
    fun release() {
        reset()
        dragListener = null
    }

    fun setLandscape(isLandscape: Boolean) {
        this.landscape = isLandscape
        views.forEach {
            it.setLandscape(isLandscape)
        }
    }

    fun removeView(view: LiveSimuView) {
        try {
            // The drag listener is dropped even when the view has no parent. Exceptions are
            // ignored.
            view.setDragListener(null)
            (view.parent as? ViewGroup)?.removeView(view) ?: return
        } catch (e: Exception) {
        }
    }

    fun addSimu(container: ViewGroup, dragListener: DragListener?, data: PushSimuBean?) {
        val simuView = createView(container, dragListener)
        simuView.showSimu(data)
    }

    fun addGongmu(container: ViewGroup, dragListener: DragListener?, data: ChatGongmu?) {
        val simuView = createView(container, dragListener)
        simuView.showGongmu(data)

    }

    fun addText(container: ViewGroup, dragListener: DragListener?, text: String?) {
        val simuView = createView(container, dragListener)
        simuView.showText(text)
    }

    // ---- The legacy room (LiveBase) calls these. ----

    /** The player whose root holds the pushes this holder shows. */
    private var container: ViewGroup? = null

    fun attach(playView: com.prinono.zego.PlayView?) {
        container = playView?.rootLayout ?: container
    }

    fun showSimu(data: PushSimuBean?) {
        container?.let { addSimu(it, null, data) }
    }

    fun showGongmu(data: ChatGongmu?) {
        container?.let { addGongmu(it, null, data) }
    }
}
