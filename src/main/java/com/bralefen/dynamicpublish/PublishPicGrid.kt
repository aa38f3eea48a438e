package com.bralefen.dynamicpublish

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.TextView
import com.engine.glide.GlideImageLoader

/**
 * The picked pictures of the publish screen, three a row, put into the content's container just
 * before its picker. Each has a delete mark; removing the last one tells the delete-empty callback
 * (with the removed position).
 */
class PublishPicGrid {
    private var grid: GridLayout? = null
    private val paths = ArrayList<String>()
    private var deleteEmptyCallback: ((Int) -> Any)? = null

    fun attach(context: Context, container: ViewGroup?, pickerView: View?) {
        if (container == null) return
        val layout = GridLayout(context)
        layout.columnCount = 3
        val index = if (pickerView == null) -1 else container.indexOfChild(pickerView)
        container.addView(layout, if (index < 0) container.childCount else index)
        grid = layout
    }

    fun setDeleteEmptyCallback(deleteEmptyCallback: ((Int) -> Any)?) {
        this.deleteEmptyCallback = deleteEmptyCallback
    }

    fun setPictures(context: Context, pictures: ArrayList<String>) {
        paths.clear()
        paths.addAll(pictures)
        show(context)
    }

    fun getPicturePaths(): List<String> = ArrayList(paths)

    fun clear() {
        paths.clear()
        grid?.removeAllViews()
        (grid?.parent as? ViewGroup)?.removeView(grid)
        grid = null
    }

    private fun show(context: Context) {
        val layout = grid ?: return
        layout.removeAllViews()
        val size = context.resources.displayMetrics.widthPixels / 3
        paths.forEachIndexed { position, path ->
            val cell = FrameLayout(context)
            val image = ImageView(context)
            image.scaleType = ImageView.ScaleType.CENTER_CROP
            image.setBackgroundColor(Color.LTGRAY)
            GlideImageLoader.getInstance().loadImage(path, image)
            cell.addView(image, FrameLayout.LayoutParams(size, size))
            val delete = TextView(context)
            delete.text = "×"
            delete.setTextColor(Color.WHITE)
            delete.setBackgroundColor(Color.argb(0x99, 0, 0, 0))
            delete.gravity = Gravity.CENTER
            delete.setOnClickListener { remove(context, position) }
            cell.addView(delete, FrameLayout.LayoutParams(size / 4, size / 4, Gravity.END or Gravity.TOP))
            layout.addView(cell)
        }
    }

    private fun remove(context: Context, position: Int) {
        if (position !in paths.indices) return
        paths.removeAt(position)
        show(context)
        if (paths.isEmpty()) {
            deleteEmptyCallback?.invoke(position)
        }
    }
}
