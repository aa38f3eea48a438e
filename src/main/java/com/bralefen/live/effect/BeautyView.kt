package com.bralefen.live.effect

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.baseui.R
import com.bralefen.live.hd.BeautyProgressBar

/**
 * The beauty panel: a row of beauty items over a strength bar for the selected one. A tap on an
 * item with code 0 ("reset") asks the listener to reset; any other item becomes the selected one
 * and the bar shows the listener's value for it; moving the bar reports the new value.
 */
class BeautyView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs),
    BeautyProgressBar.OnProgressChangedListener {

    interface BeautyActionListener {
        fun onBeautyChanged(item: BeautyItem, value: Float)
        fun getBeautyValue(item: BeautyItem): Float
        fun onBeautyReset()
    }

    /** index is the item's position in the row; code is its beauty type (0 resets). */
    class BeautyItem(val index: Int, val code: Int, val name: String, val resId: Int) {
        val type: Int get() = code
    }

    private val items = mutableListOf<BeautyItem>()
    private var selectedIndex = 0
    private var listener: BeautyActionListener? = null
    private val progressBar: BeautyProgressBar
    private val recyclerView: RecyclerView

    init {
        orientation = VERTICAL
        inflate(context, R.layout.filter_view, this)
        progressBar = findViewById(R.id.filter_progress_bar)
        recyclerView = findViewById(R.id.filter_recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.adapter = Adapter()
        progressBar.setOnProgressChangedListener(this)
    }

    fun setActionListener(listener: BeautyActionListener?) {
        this.listener = listener
    }

    fun setBeautyItems(list: List<BeautyItem>, selected: Int, isLandscape: Boolean) {
        items.clear()
        items.addAll(list)
        selectedIndex = selected
        recyclerView.adapter?.notifyDataSetChanged()
    }

    fun setData(list: List<BeautyItem>, selected: Int, isLandscape: Boolean) = setBeautyItems(list, selected, isLandscape)

    fun getSelectedItem(): BeautyItem? = items.getOrNull(selectedIndex)

    /** Moves the bar; [fromUser] is handed on to the bar's listener. */
    fun setProgress(value: Float, fromUser: Boolean) {
        progressBar.setCurrentValue(value, fromUser)
    }

    override fun onProgressChanged(progressBar: BeautyProgressBar?, progress: Float, fromUser: Boolean) {
        val item = getSelectedItem() ?: return
        if (fromUser) listener?.onBeautyChanged(item, progress)
    }

    private fun onItemClick(item: BeautyItem) {
        if (item.code == 0) {
            listener?.onBeautyReset()
            return
        }
        selectedIndex = item.index
        recyclerView.adapter?.notifyDataSetChanged()
        listener?.let { progressBar.setCurrentValue(it.getBeautyValue(item), false) }
    }

    private inner class Adapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.filter_item_view2, parent, false)
            return object : RecyclerView.ViewHolder(view) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = items[position]
            FrescoImageLoader.getInstance().displayResource(
                holder.itemView.findViewById<SimpleDraweeView>(R.id.filter_item_image), item.resId)
            val text = holder.itemView.findViewById<TextView>(R.id.filter_item_text)
            text.text = item.name
            text.isSelected = position == selectedIndex
            holder.itemView.setOnClickListener { onItemClick(item) }
        }

        override fun getItemCount(): Int = items.size
    }
}
