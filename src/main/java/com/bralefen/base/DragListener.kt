package com.bralefen.base

/** Told when the user starts, continues and ends dragging a draggable view. */
interface DragListener {
    fun onDragStart()

    fun onDragging()

    fun onDragEnd()
}
