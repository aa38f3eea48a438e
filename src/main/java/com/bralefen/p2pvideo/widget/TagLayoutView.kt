package com.bralefen.p2pvideo.widget

import android.content.Context
import android.util.AttributeSet
import com.bralefen.view.FlowLayout

/** Lays its adapter's tag views out in wrapping rows. */
class TagLayoutView(context: Context, attrs: AttributeSet?) : FlowLayout(context, attrs) {

    private var adapter: TagLayoutBaseAdapter? = null

    fun setAdapter(adapter: TagLayoutBaseAdapter) {
        this.adapter = adapter
        adapter.tagLayoutView = this
        buildTags()
    }

    internal fun buildTags() {
        removeAllViews()
        val tags = adapter ?: return
        for (i in 0 until tags.getCount()) {
            addView(tags.getView(i, this))
        }
    }
}
