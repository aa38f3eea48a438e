package com.bralefen.p2pvideo.widget

import android.view.View
import android.view.ViewGroup

/**
 * Gives a [TagLayoutView] its tag views. notifyDataChanged makes the attached layout build them
 * again; a change of the selected tags is reported to the [DataObserverListener].
 */
abstract class TagLayoutBaseAdapter {

    interface DataObserverListener {
        fun collectSelectedTags()
    }

    private var dataObserverListener: DataObserverListener? = null
    internal var tagLayoutView: TagLayoutView? = null

    abstract fun getCount(): Int

    abstract fun getView(position: Int, parent: ViewGroup): View

    fun setDataObserverListener(listener: DataObserverListener?) {
        dataObserverListener = listener
    }

    fun notifyDataChanged() {
        tagLayoutView?.buildTags()
    }

    protected fun notifySelectionChanged() {
        dataObserverListener?.collectSelectedTags()
    }
}
