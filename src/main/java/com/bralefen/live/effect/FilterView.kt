/*
 * Shows a horizontal row of filter thumbnails above a strength bar and passes the user's choices
 * to a FilterActionListener. FilterAdapter holds the item list and the selected position, and
 * FilterViewHolder draws each thumbnail with its pink border and forwards taps to the click
 * listener the adapter gives it. setFilterItems installs the tap handler, which moves the
 * selection and then either pushes the listener's default strength into the bar or reports the
 * pick through onFilterSelected, depending on progressVisible. Moving the bar reports the strength
 * for the current selection through onProgressChanged. Taps reach the listener only after
 * setFilterItems has installed the click handler.
 */
package com.bralefen.live.effect

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.baseui.R
import com.bralefen.live.hd.BeautyConstant
import com.bralefen.live.hd.BeautyProgressBar
import com.bralefen.live.hd.manager.BeautyTaskPointManager
import com.bralefen.utils.DisplayUtils

class FilterView(
    context: Context, attr: AttributeSet?
) : LinearLayout(context, attr), BeautyProgressBar.OnProgressChangedListener {

    companion object {
        /** The panel position of the saved normal-mode filter (0, the plain picture, when none is saved). */
        @JvmStatic
        fun getFilterIndex(): Int = BeautyConstant.getFilterIndex(NormalEffectViewManager.getSavedFilterId())
    }

    /**
     * onFilterSelected is called on a tap only while progressVisible is false, and
     * getDefaultProgress only while it is true. onFilterProgress is called whenever the bar
     * reports a change for a selected item.
     */
    interface FilterActionListener {
        fun onFilterSelected(item: FilterItem)
        fun onFilterProgress(item: FilterItem, progress: Float)
        fun getDefaultProgress(item: FilterItem): Float
    }

    /**
     * index must equal the item's position in the list given to setFilterItems, because a tap
     * selects and redraws the row with that number; index 0 also hides the strength bar.
     */
    data class FilterItem(
        val index: Int,
        val id: String,
        val path: String,
        val name: String,
        val resId: Int
    )

    fun interface FilterClickListener {
        fun onItemClick(item: FilterItem?)
    }

    class FilterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Set only by bind, so a tapped holder reports the item it last showed.
         */
        var item: FilterItem? = null
            private set
        var clickListener: FilterClickListener? = null

        val imageView: SimpleDraweeView = itemView.findViewById(R.id.filter_item_image)
        private val textView: TextView = itemView.findViewById(R.id.filter_item_text)

        val borderColor = Color.parseColor("#FF65B7")
        val borderWidth = DisplayUtils.dip2px(1f).toFloat()

        /**
         * Full bind: loads the thumbnail, sets the name and selection, and wires the tap. The
         * click callback reads this.item when tapped, so a recycled holder reports its current
         * item.
         */
        fun bind(item: FilterItem, isSelected: Boolean) {
            this.item = item
            // Load Image
            FrescoImageLoader.getInstance().displayResource(imageView, item.resId)

            textView.text = item.name
            textView.isSelected = isSelected

            updateBorder(isSelected)

            itemView.setOnClickListener { clickListener?.onItemClick(this.item) }
        }

        /**
         * Partial rebind for selection payloads. It updates only the text state and border and
         * leaves the loaded thumbnail as it is.
         */
        fun setSelectedState(isSelected: Boolean) {
            textView.isSelected = isSelected
            updateBorder(isSelected)
            itemView.setOnClickListener { clickListener?.onItemClick(this.item) }
        }

        /**
         * Changes the thumbnail to a 42 dp square only in landscape; portrait keeps the size from
         * the layout. The adapter calls it once for each holder when the holder is created.
         */
        fun resizeItem(isLandscape: Boolean) {
            if (isLandscape) {
                val params = imageView.layoutParams
                if (params != null) {
                    val size = DisplayUtils.dip2px(42f)
                    params.width = size
                    params.height = size
                    imageView.layoutParams = params
                }
            }
        }

        /**
         * The border width stays the same and only its colour switches between pink and
         * transparent, so selecting a row does not change the thumbnail's size.
         */
        private fun updateBorder(selected: Boolean) {
            val hierarchy = imageView.hierarchy
            if (hierarchy != null) {
                val roundingParams = hierarchy.roundingParams
                if (roundingParams != null) {
                    if (selected) {
                        roundingParams.setBorder(borderColor, borderWidth)
                    } else {
                        roundingParams.setBorder(Color.TRANSPARENT, borderWidth)
                    }
                }
                hierarchy.roundingParams = roundingParams
            }
        }
    }

    class FilterAdapter : RecyclerView.Adapter<FilterViewHolder>() {
        private val items = mutableListOf<FilterItem>()
        /**
         * Adapter position of the highlighted row, starting at 0.
         */
        private var selectedIndex = 0
        private var clickListener: FilterClickListener? = null
        /**
         * Read only in onCreateViewHolder, so it must be set before the first holders are created
         * if it is to affect their size.
         */
        private var isLargeSize = false

        fun setClickListener(listener: FilterClickListener?) {
            this.clickListener = listener
        }

        fun setLargeSize(isLandscape: Boolean) {
            this.isLargeSize = isLandscape
        }

        fun setData(data: List<FilterItem>) {
            items.clear()
            items.addAll(data)
            notifyDataSetChanged()
        }

        /**
         * Sets the selection without notifying, so it must come before setData, whose full refresh
         * draws the highlight.
         */
        fun setSelectedIndex(index: Int) {
            selectedIndex = index
        }

        /**
         * Redraws only the old and new rows with a payload, which sends them through the partial
         * bind. For example, moving from 2 to 5 rebinds rows 2 and 5, and selecting the row that
         * is already selected rebinds it twice.
         */
        fun selectItem(index: Int) {
            val prev = selectedIndex
            selectedIndex = index
            notifyItemChanged(prev, 1)
            notifyItemChanged(selectedIndex, 1)
        }

        fun getSelectedItem(): FilterItem? {
            return items[selectedIndex]
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterViewHolder {
            val itemView = LayoutInflater.from(parent.context).inflate(
                R.layout.filter_item_view2, parent, false
            )
            // Replaces the inflated params so each cell wraps its content inside the horizontal
            // list.
            itemView.layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
            val holder = FilterViewHolder(itemView)
            holder.resizeItem(isLargeSize)
            return holder
        }

        override fun onBindViewHolder(holder: FilterViewHolder, position: Int) {
            val item = items[position]
            holder.bind(item, position == selectedIndex)
            // The listener is assigned again on every bind, so holders created before
            // setClickListener still get the current one.
            holder.clickListener = clickListener
        }

        override fun onBindViewHolder(
            holder: FilterViewHolder, position: Int, payloads: MutableList<Any>
        ) {
            // An empty payload list means a full rebind; any payload is treated as a selection
            // change only.
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position)
            } else {
                holder.setSelectedState(position == selectedIndex)
                holder.clickListener = clickListener
            }
        }

        override fun getItemCount(): Int {
            return items.size
        }
    }

    var actionListener: FilterActionListener? = null
    private var adapter: FilterAdapter? = null
    private var recyclerView: RecyclerView? = null
    private var progressBar: BeautyProgressBar? = null

    /**
     * When false, the bar stays hidden and taps report through onFilterSelected instead of setting
     * the bar. The setter applies the visibility at once.
     */
    var progressVisible: Boolean = true
        set(value) {
            field = value
            progressBar?.visibility = if (value) VISIBLE else INVISIBLE
        }

    init {
        orientation = VERTICAL
        // Inflates filter_view into this layout, which must contain the progress bar and recycler
        // view ids looked up next.
        inflate(context, R.layout.filter_view, this)

        progressBar = findViewById(R.id.filter_progress_bar)
        recyclerView = findViewById(R.id.filter_recycler_view)

        recyclerView?.let { rv ->
            val layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            rv.layoutManager = layoutManager

            val adapter = FilterAdapter()
            rv.adapter = adapter
            this.adapter = adapter
        }

        progressBar?.apply {
            setOnProgressChangedListener(this@FilterView)
        }
    }

    /**
     * Applies the new strength to the selected item. The intensity tracking point is reported only
     * when fb is true.
     */
    override fun onProgressChanged(progressBar: BeautyProgressBar?, progress: Float, fb: Boolean) {
        val item = adapter?.getSelectedItem()
        item?.let {
            actionListener?.onFilterProgress(it, progress)
            if (fb) {
                BeautyTaskPointManager.tracker().report(BeautyTaskPointManager.pointIntensity())
            }
        }
    }

    /**
     * selectedIndex is the adapter position to highlight first and should match that item's index.
     */
    fun setFilterItems(items: List<FilterItem>, selectedIndex: Int, isLandscape: Boolean) {
        adapter?.apply {
            // Tap handler. It moves the highlight, then either sets the bar to the listener's
            // default strength or reports the pick. While progressVisible is true, it shows the
            // bar for every item except index 0.
            setClickListener { item ->
                item?.let {
                    adapter?.selectItem(it.index)
                    actionListener?.let { listener ->
                        if (progressVisible) {
                            setProgress(listener.getDefaultProgress(it))
                        } else {
                            listener.onFilterSelected(it)
                        }
                    }

                    if (progressVisible) {
                        if (it.index == 0) {
                            progressBar?.visibility = INVISIBLE
                        } else {
                            progressBar?.visibility = VISIBLE
                        }
                    }
                    BeautyTaskPointManager.tracker().report(BeautyTaskPointManager.pointFilter())
                }
            }
            // The size flag and the selection are set before setData, so the full refresh creates
            // correctly sized holders with the right highlight.
            setLargeSize(isLandscape)
            setSelectedIndex(selectedIndex)
            setData(items)

            // Hides the bar for index 0 even when progressVisible is true, matching the tap
            // handler's rule.
            if (selectedIndex == 0) {
                progressBar?.visibility = INVISIBLE
            }
        }

        // Landscape gets tighter spacing and a 20 dp top margin. The cast relies on the list
        // sitting directly inside a LinearLayout.
        recyclerView?.apply {
            if (isLandscape) {
                addItemDecoration(EffectItemDecoration(DisplayUtils.dip2px(15f), DisplayUtils.dip2px(12f), DisplayUtils.dip2px(15f)))
                (layoutParams as LinearLayout.LayoutParams).topMargin = DisplayUtils.dip2px(20f)
            } else {
                addItemDecoration(EffectItemDecoration(
                    DisplayUtils.dip2px(18f), DisplayUtils.dip2px(20f), DisplayUtils.dip2px(18f)
                ))
            }
        }
    }

    /**
     * The tap handler uses this to show the listener's default strength for a newly picked filter.
     */
    fun setProgress(progress: Float) {
        progressBar?.setCurrentValue(progress, false)
    }
}
