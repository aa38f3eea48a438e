/*
 * Shows the beauty effect items of one parent in a RecyclerView and tracks which items are
 * selected in the set held by selectedItems. A caller picks a parent with showChildItems, which
 * builds a fresh BeautyListAdapter over that parent's children, and chooses grid or row layout
 * with updateLayoutForOrientation. A tap on a row reaches the private itemClickListener, which
 * calls updateItemState to select or deselect items. That listener also copies changes to
 * LocalParamDataManager when it is enabled, notifies the outer clickListener and redraws the whole
 * list. Deselection recurses into child items, so clearing a parent can clear its whole subtree.
 */
package com.bralefen.beauty.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.compose.runtime.internal.StabilityInferred
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.baseui.R
import com.bralefen.beauty.manager.BeautyDialogListener
import com.bralefen.beauty.manager.BeautyEffectManager
import com.bralefen.beauty.manager.EffectDataManager
import com.bralefen.beauty.manager.LocalParamDataManager
import com.bralefen.beauty.model.ColorItem
import com.bralefen.beauty.model.EffectButtonItem
import com.bralefen.live.effect.EffectItemDecoration
import com.bralefen.live.effect.EffectItemLandDecoration
import com.bralefen.utils.DisplayUtils

/**
 * 美颜列表视图，内部使用RecyclerView实现
 */
@StabilityInferred(parameters = 0)
class BeautyListView : RelativeLayout {

    // 点击监听器
    var clickListener: BeautyListClickListener? = null

    // 已选中的美颜项集合
    var selectedItems: HashSet<EffectButtonItem> = BeautyEffectManager.localStoredItems
        /**
         * Only the reference is read-only from outside; updateItemState adds to and removes from
         * whatever set it holds, starting from BeautyEffectManager.localStoredItems.
         */
        private set

    // 内部RecyclerView
    private var recyclerView: RecyclerView? = null
    /**
     * A new instance replaces this on every setItemData call; it stays null until showChildItems
     * runs with non-null children, so refreshAdapter does nothing before then.
     */
    private var adapter: BeautyListAdapter? = null

    // 布局中声明的顶部边距（竖屏使用）
    private var defaultTopMargin: Int = 0

    // 当前展示的EffectButtonItem
    private var currentItem: EffectButtonItem = EffectButtonItem(0)

    /**
     * 美颜列表点击监听接口
     */
    interface BeautyListClickListener {
        // Called after this view's own selection handling for every tap, including taps on
        // already-selected items, but not for type -1 entries, which get onItemDeleted instead.
        fun onItemClick(item: EffectButtonItem)

        // The argument is the tapped type -1 entry itself, passed after its parent has been
        // deselected and EffectDataManager.updateSubItems has run.
        fun onItemDeleted(item: EffectButtonItem)

        // Fired once for each item updateItemState deselects, a parent before its children;
        // isReset is true when the deselection started from a type -1 entry.
        fun onItemDeselected(item: EffectButtonItem, isReset: Boolean)
    }

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        recyclerView = LayoutInflater.from(context).inflate(R.layout.m, this, true)
            .findViewById<RecyclerView>(R.id.r)
        // Saved so the portrait branch of updateLayoutForOrientation can restore the margin that
        // landscape overwrites with 10dp; it is 0 if the list's params are not RelativeLayout
        // params.
        defaultTopMargin = (recyclerView?.layoutParams as? LayoutParams)?.topMargin ?: 0
    }

    /**
     * 展示指定父项的子列表
     */
    fun showChildItems(item: EffectButtonItem) {
        // Stored before the null check, so a parent without children still becomes the item whose
        // single-select and keep-values flags onItemClick reads, while the old adapter and rows
        // stay on screen.
        currentItem = item
        val children = item.getChildren()
        if (children != null) {
            setItemData(children.toList())
        }
    }

    /**
     * 根据横竖屏切换网格/线性布局
     */
    fun updateLayoutForOrientation(isLand: Boolean) {
        // Does nothing if the inflated layout had no RecyclerView under the looked-up id.
        val rv = recyclerView ?: return
        if (isLand) {
            // Landscape shows four columns scrolling vertically; the portrait branch shows one
            // horizontal row.
            val layoutManager = GridLayoutManager(context, 4)
            layoutManager.orientation = RecyclerView.VERTICAL
            layoutManager.isSmoothScrollbarEnabled = true
            layoutManager.isAutoMeasureEnabled = true
            rv.layoutManager = layoutManager
            // 移除旧的decoration（如果有）
            while (rv.itemDecorationCount > 0) {
                rv.removeItemDecorationAt(0)
            }
            // Every decoration was removed just above, so after each call exactly one spacing
            // decoration is active; without that loop, repeated orientation changes would stack
            // spacing.
            rv.addItemDecoration(EffectItemLandDecoration(DisplayUtils.dp2px(15f), DisplayUtils.dp2px(15f), DisplayUtils.dp2px(15f)))
            val params = rv.layoutParams as LayoutParams
            params.topMargin = DisplayUtils.dp2px(10f)
        } else {
            rv.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            (rv.layoutParams as LayoutParams).topMargin = defaultTopMargin
            while (rv.itemDecorationCount > 0) {
                rv.removeItemDecorationAt(0)
            }
            rv.addItemDecoration(EffectItemDecoration(DisplayUtils.dp2px(13f), DisplayUtils.dp2px(24f), DisplayUtils.dp2px(13f)))
        }
    }

    /**
     * 刷新RecyclerView数据
     */
    fun refreshAdapter() {
        // Rebinds every row; the click path relies on this full refresh to show selection changes
        // and never notifies single positions.
        adapter?.notifyDataSetChanged()
    }

    /**
     * 设置RecyclerView列表数据，每次重新创建适配器
     */
    private fun setItemData(items: List<EffectButtonItem>) {
        // A new adapter per list means nothing carries over from the previous parent's rows; if
        // recyclerView is null the existing adapter, if any, receives the data instead.
        recyclerView?.let { rv ->
            adapter = BeautyListAdapter()
            rv.adapter = adapter
        }
        adapter?.let {
            // Holders copy the adapter's listener when they are bound, so it is set before setData
            // schedules the rebind.
            it.setClickListener(itemClickListener)
            it.setData(items)
        }
    }

    /**
     * 根据操作类型（选中/取消选中）更新数据集
     * @param last 当前选中的美颜项集合，用于添加或移除项
     * @param item 操作的项
     * @param isSelected 是否选中（true：选中，false：不选中）
     * @param isReset 取消选中时是否为重置操作
     */
    private fun updateItemState(last: HashSet<EffectButtonItem>, item: EffectButtonItem, isSelected: Boolean, isReset: Boolean) {
        if (isSelected) {
            // Selecting only acts on items that have a node: they join last, are flagged selected
            // and applied, and are stored locally when local params are on; an item without a node
            // is left unchanged.
            if (item.getNode() != null) {
                last.add(item)
                // 设置选中和修改状态
                item.setSelected(true).setApplied(true)
                // 如果是本地模式，存储到本地
                if (LocalParamDataManager.isEnabled()) {
                    LocalParamDataManager.applyParam(item)
                }
            }
        } else {
            // 清除当前选中项
            item.setSelectChild(null)
            // 从选中集合中移除
            last?.remove(item)
            // 设置选中和修改状态为 false
            item.setSelected(false).setApplied(false)
            // 如果不是包含项且为本地模式，则同步本地参数数据
            if (!item.hasChildren() && LocalParamDataManager.isEnabled()) {
                // Only leaf items are synced: a reset goes through resetParam, a plain deselect
                // through updateItem.
                if (isReset) {
                    LocalParamDataManager.resetParam(item)
                } else {
                    LocalParamDataManager.updateItem(item)
                }
            }
            // 通知点击监听器
            clickListener?.onItemDeselected(item, isReset)
            // Children are cleared on every plain deselect, but on a reset only when
            // BeautyEffectManager reports it is not the normal version; for example, a reset in
            // the normal version deselects the parent alone and leaves its children selected.
            val shouldResetLastItem: Boolean = !isReset || !BeautyEffectManager.instance.isNormalVersion()
            // 如果是包含项，则递归取消选中其子项
            if (item.hasChildren() && shouldResetLastItem) {
                // Each recursive call gets the same set and isReset flag, so the subtree is
                // cleared depth first and every child fires its own onItemDeselected.
                for (iterator in item.getChildren()) {
                    updateItemState(last, iterator, false, isReset)
                }
            }
        }
    }

    /**
     * Passed to each new adapter in setItemData; its deselect and delete methods are empty because
     * updateItemState and the reset branch notify the outer clickListener directly.
     */
    private val itemClickListener: BeautyListClickListener = object : BeautyListClickListener {

        /**
         * 处理美颜项的点击事件
         *
         * @param clickedItem 被点击的美颜项
         */
        override fun onItemClick(clickedItem: EffectButtonItem) {
            // 用于保存取消选中项的数值
            var historyValue: Any? = null
            // 处理重置按钮
            if (clickedItem.getType() == -1) {
                // A type -1 entry deselects its parent rather than itself, with isReset true, so
                // the parent leaves selectedItems and, depending on version, its children do too.
                updateItemState(
                    selectedItems,
                    clickedItem.getParent(),
                    false,
                    true
                )
                EffectDataManager.getInstance().updateSubItems(clickedItem)
                clickListener?.onItemDeleted(clickedItem)
                // Returning here skips the outer onItemClick, the selectChild update, the list
                // refresh and the local sync below.
                return
            }
            // Already-selected items and items with children skip selection entirely and only
            // reach the notification, selectChild update and refresh below.
            if (!selectedItems.contains(clickedItem)) {
                if (!clickedItem.hasChildren()) {
                    // 未被选中的项目
                    // 清除当前选中项
                    if (currentItem.isSingleSelect() && currentItem.getSelectChild() != null) {
                        // In a single-select parent the previously chosen child is deselected
                        // before the new one is selected.
                        val itemToRemove = currentItem.getSelectChild()

                        // 如果当前项保留数值，则保存被取消项的数值
                        if (currentItem.isKeepValues() && itemToRemove.getType() != -1) {
                            // With keep-values on, a copy of the old child's values is kept for
                            // the new child; a type -1 entry as previous child is not copied.
                            historyValue = itemToRemove.getValues().clone()
                        }
                        // 更新选中状态，取消选中项
                        updateItemState(selectedItems, itemToRemove, false, false)
                    }

                    // 选中被点击项
                    if (clickedItem.getValueCache() != null) {
                        // 设置选中项的值
                        var valuesForDisplay: Any? = historyValue

                        // 如果没有保存的数值，或者当前项不保留数值，或者当前项允许多选，则使用点击项的数值
                        if (historyValue == null || !currentItem.isKeepValues() || !currentItem.isSingleSelect()) {
                            // 使用点击项的缓存值或默认值
                            valuesForDisplay = clickedItem.getValueCache().getCachedValues() ?: EffectDataManager.getFloatValuesWithFallback(
                                    clickedItem.getType(), clickedItem.getProgressType()
                                )
                        }

                        // valuesForDisplay now holds the kept copy only when it exists and the
                        // parent is both keep-values and single-select; otherwise it holds the
                        // clicked item's cached values, or EffectDataManager's fallback for its
                        // type and progress type.
                        val defaultColor: ColorItem? = clickedItem.getColorItem()

                        // A colour on the item overrides entries 1 to 3 of a four-element array in
                        // place; for example [v0, x, y, z] becomes [v0, red, green, blue], while
                        // arrays of any other length are left untouched.
                        if (defaultColor != null && valuesForDisplay != null) {
                            // The value must be a FloatArray; any other type throws
                            // ClassCastException here and in the copy below.
                            val values = valuesForDisplay as FloatArray
                            if (values.size == 4) {
                                values[1] = defaultColor.getRed()
                                values[2] = defaultColor.getGreen()
                                values[3] = defaultColor.getBlue()
                            }
                        }
                        // 更新点击项的数值
                        if (valuesForDisplay != null && clickedItem.getValues() != null) {
                            val floatArray = valuesForDisplay as FloatArray
                            // Copies up to the shorter length: a four-value source into a
                            // three-value target fills indices 0 to 2 and drops index 3.
                            for (i in floatArray.indices) {
                                if (i < clickedItem.getValues().size) {
                                    clickedItem.getValues()[i] = floatArray[i]
                                }
                            }
                        }

                        // 保存当前选中项
                        currentItem.setSelectChild(clickedItem)

                        // 更新选中状态
                        updateItemState(selectedItems, clickedItem, true, false)
                    }
                }
            }

            // 通知点击监听器
            clickListener?.onItemClick(clickedItem)

            // 保存当前选中项（无论之前是否已选中，都需要更新）
            currentItem.setSelectChild(clickedItem)

            // 刷新列表
            this@BeautyListView.refreshAdapter()

            // Every child of the current parent is written back, not only the tapped one, so a
            // sibling cleared above is stored as well.
            if (LocalParamDataManager.isEnabled()) {
                // 更新当前项所有子项的本地参数
                for (iterator in currentItem.getChildren()) {
                    LocalParamDataManager.updateItem(iterator)
                }
            }
        }

        override fun onItemDeselected(deselectedItem: EffectButtonItem, restoreToDefault: Boolean) {
        }

        override fun onItemDeleted(deletedItem: EffectButtonItem) {
        }
    }

    /**
     * 列表项视图Holder
     */
    @StabilityInferred(parameters = 0)
    class BeautyListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val iconView: ImageView = itemView.findViewById(R.id.o)
        private val container: RelativeLayout = itemView.findViewById(R.id.p)
        private val titleView: TextView = itemView.findViewById(R.id.q)
        private val indicatorView: View = itemView.findViewById(R.id.L5)
        /**
         * Replaced on each bind; the click handler reads it at tap time, so a recycled holder acts
         * on the item it currently shows.
         */
        var boundItem: EffectButtonItem? = null
            private set
        /**
         * Assigned by the adapter right after bindItem on every bind.
         */
        var clickListener: BeautyListClickListener? = null

        fun bindItem(item: EffectButtonItem) {
            boundItem = item
            // 设置图标
            iconView.setImageResource(item.getIconRes())
            // 设置标题
            titleView.text = item.getName(itemView.context)
            // 设置选中状态，重置按钮不显示选中
            var isSelect = item.isShowSelect()
            // A type -1 entry never looks selected, whatever isShowSelect returns.
            if (item.getType() == -1) {
                isSelect = false
            }
            titleView.isSelected = isSelect
            if (isSelect) {
                container.setBackgroundResource(R.drawable.L)
            } else {
                container.setBackgroundResource(0)
            }
            // A new handler is attached on every bind.
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val item = boundItem
                    if (item != null) {
                        // 重置按钮先弹出确认对话框
                        if (item.getType() == -1 && v?.context is Activity) {
                            BeautyEffectManager.instance.showDialog(
                                v?.context as Activity,
                                BeautyEffectManager.instance.typeClearHistory, object : BeautyDialogListener {
                                    override fun onConfirm() {
                                        clickListener?.onItemClick(item)
                                    }
                                })
                        } else {
                            clickListener?.onItemClick(item)
                        }
                    }
                }
            })
            // 显示指示器
            if (item.isShowIndicator()) {
                // When hidden the indicator is INVISIBLE rather than GONE, so it still takes up
                // its space; its background follows the same selected flag as the title.
                indicatorView.visibility = View.VISIBLE
                if (isSelect) {
                    indicatorView.setBackgroundResource(R.drawable.G)
                } else {
                    indicatorView.setBackgroundResource(R.drawable.F)
                }
            } else {
                indicatorView.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * 美颜列表适配器
     */
    @StabilityInferred(parameters = 0)
    class BeautyListAdapter : RecyclerView.Adapter<BeautyListViewHolder>() {
        /**
         * Holds its own copy filled by setData; the caller's list is not kept.
         */
        private val items: MutableList<EffectButtonItem> = ArrayList()
        private var clickListener: BeautyListClickListener? = null

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BeautyListViewHolder {
            val view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.l, parent, false)
            // Replaces whatever params the inflated row had with wrap-content in both directions,
            // so each cell sizes to its content in both the row and the grid layout.
            view.setLayoutParams(RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.WRAP_CONTENT,
                RecyclerView.LayoutParams.WRAP_CONTENT
            ))
            return BeautyListViewHolder(view)
        }

        override fun onBindViewHolder(holder: BeautyListViewHolder, position: Int) {
            holder.bindItem(items[position])
            holder.clickListener = clickListener
        }

        override fun onBindViewHolder(holder: BeautyListViewHolder, position: Int, payloads: List<Any>) {
            // Payload contents are ignored; a partial rebind does the same full bind as a normal
            // one.
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position)
            } else {
                holder.bindItem(items[position])
                holder.clickListener = clickListener
            }
        }

        override fun getItemCount(): Int {
            return items.size
        }

        fun setData(data: List<EffectButtonItem>) {
            this.items.clear()
            this.items.addAll(data)
            // Always a full refresh, with no per-item diffing.
            notifyDataSetChanged()
        }

        fun setClickListener(listener: BeautyListClickListener?) {
            clickListener = listener
        }
    }
}
