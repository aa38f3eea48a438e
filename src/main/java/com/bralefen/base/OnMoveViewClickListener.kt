package com.bralefen.base

import android.view.View

/** A tap on a draggable view that was not dragged. */
interface OnMoveViewClickListener {
    fun onClick(view: View)
}
