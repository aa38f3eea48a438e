/*
 * Shows a two-level panel of beauty effects and filters, and sends each choice the user makes to
 * an IEffectCallback. Choosing a tab shows either the filter list or the effect list, built from
 * the basic or the full data groups depending on isNormalVersion. Clicking a group opens its child
 * list, while clicking a leaf makes it currentItem, loads its values into the external progress
 * bar and dispatches it. The progress bar reports user drags back here, and isFilterMode decides
 * whether they change currentFilter or currentItem. setupLandscape must run before the bar can
 * show or report anything, and resetPanels returns the panel to the top level.
 */
package com.bralefen.beauty.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout

import com.bralefen.baseui.R
import com.bralefen.beauty.callback.IEffectCallback
import com.bralefen.beauty.manager.BeautyEffectManager
import com.bralefen.beauty.manager.EffectDataManager
import com.bralefen.beauty.manager.FilterDataManager
import com.bralefen.beauty.manager.LocalParamDataManager
import com.bralefen.beauty.model.EffectButtonItem
import com.bralefen.beauty.model.FilterItem
import com.bralefen.beauty.model.TabItem
import com.bralefen.live.hd.BeautyProgressBar
import com.bralefen.live.utils.FilterUtilsLite
import com.bralefen.manager.PreferenceManagerLite
import com.bralefen.utils.ToastUtils

open class BeautyByteEffectView : RelativeLayout, BeautyTabLayoutView.BeautyTabSelectListener,
    BeautyListView.BeautyListClickListener, FilterListView.FilterListClickListener,
    BeautyProgressBar.OnProgressChangedListener {

    // External listeners
    private var callback: IEffectCallback? = null

    // State tracking
    private var isFilterMode = false
    private var currentItem: EffectButtonItem? = null
    /**
     * Starts as the type -1 original filter, and onFilterClick compares the clicked filter against
     * it to clear the previous selection.
     */
    private var currentFilter = FilterItem(-1, R.string.beauty_filter_original, R.drawable.beauty_filter_original_icon)
    /**
     * Set to false while a child list is open, and onBack reads it to choose between closing the
     * panel and going back up a level.
     */
    private var isTopLevel = true
    private var isLandscape = false
    /**
     * Read once when the view is built. A group's selected child becomes currentItem only if it is
     * in this set, and the whole set is sent to onItemsUpdated.
     */
    private var effectButtonSet = BeautyEffectManager.localStoredItems

    // Bottom progress bar, passed in from outside
    private var progressBar: BeautyProgressBar? = null
    private var progressBarRel: RelativeLayout? = null

    // Inflated views
    private var tabLayoutView: BeautyTabLayoutView? = null
    private var normalListView: BeautyListView? = null
    private var secondListView: BeautyListView? = null
    private var filterListView: FilterListView? = null

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Inflates the overridable layoutId into this view and registers this object as the listener
     * of the tab layout and all three lists. If an id is missing from the layout, its field stays
     * null and calls to it are skipped.
     */
    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        val root = LayoutInflater.from(context).inflate(this.layoutId, this, true)
        tabLayoutView = root.findViewById(R.id.beauty_tab_layout)
        tabLayoutView?.selectListener = this
        normalListView = root.findViewById(R.id.beauty_list)
        normalListView?.clickListener = this
        secondListView = root.findViewById(R.id.beauty_child_list)
        secondListView?.clickListener = this
        filterListView = root.findViewById(R.id.filter_list)
        filterListView?.setClickListener(this)
    }

    open val layoutId: Int
        get() = R.layout.view_beauty_byte_effect

    /**
     * Passed to populateTabs in refreshTabs, and subclasses can override it to show tab titles.
     */
    open fun shouldShowTabTitle(): Boolean {
        return false
    }

    // =========================================================================
    // Shared UI-interaction logic
    // =========================================================================

    private val resString: (Int) -> String = { resId -> context.resources.getString(resId) }

    /**
     * With show=true this opens the second level: the tab bar shows the group title and a back
     * button, and for effect groups the child list replaces the main list. Filter groups keep the
     * filter list. With show=false it calls resetPanels, and a null item changes nothing.
     */
    private fun showEffectItem(show: Boolean, item: EffectButtonItem?) {
        item?.let {
            // Set before the branch so that resetPanels, reached through show=false, brings back
            // the list that matches the item.
            isFilterMode = it is FilterItem

            if (show) {
                isTopLevel = false
                tabLayoutView?.setSecondLevel(true, resString(item.title))
                tabLayoutView?.setBackButtonVisible(true)

                // Defaults the selection to the first child, which relies on the group having at
                // least one child.
                if (!item.hasSelectChild()) {
                    item.setSelectChild(item.children[0])
                }

                if (!isFilterMode) {
                    normalListView?.visibility = GONE
                    secondListView?.visibility = VISIBLE
                    secondListView?.showChildItems(it)
                }
            } else {
                resetPanels()
            }
        }
    }

    private fun dispatchTitle(name: String, desc: String) {
        callback?.showTip(name, desc)
    }

    /**
     * Forwards to onItemSelected, and the normal version uses it once an item has a node.
     */
    private fun dispatchItemSelected(item: EffectButtonItem) {
        callback?.onItemSelected(item)
    }

    /**
     * Asks the callback to download a leaf's resources; only the normal-version click path uses
     * it.
     */
    private fun dispatchItemChanged(item: EffectButtonItem) {
        callback?.onItemDownloadRequested(item)
    }

    /**
     * Calls the same onItemSelected as dispatchItemSelected, and the full-version and reset paths
     * use it.
     */
    private fun dispatchItemUpdate(item: EffectButtonItem) {
        callback?.onItemSelected(item)
    }

    private fun dispatchItemSet(set: Set<EffectButtonItem>) {
        callback?.onItemsUpdated(set)
    }

    private fun dispatchFilter(name: String) {
        callback?.onFilterChanged(name)
    }

    private fun dispatchIntensity(progress: Float) {
        callback?.onIntensityChanged(progress)
    }

    /**
     * Sets the progress type and moves the bar to the item's first value, or to 0 when the item
     * has none. Then it hides the bar for type 197888, for type -1 and for groups. For example, a
     * leaf of another type with values [0.3] shows the bar at 0.3.
     */
    private fun applyItemValues(item: EffectButtonItem) {
        progressBar?.setProgressType(item.progressType)
        if (item.values != null && item.values.size > 0) {
            progressBar?.setCurrentValue(item.values[0], false)
        } else {
            progressBar?.setCurrentValue(0f, false)
        }
        if (item.type == 197888 || item.hasChildren() || item.type == -1) {
            this.setBottomVisible(false)
        } else {
            this.setBottomVisible(true)
        }
    }

    // =========================================================================
    // Tab selection
    // =========================================================================

    override fun onTabSelected(item: TabItem) {
        // Tab type 262144 swaps the effect list for the filter list, and every other tab does the
        // reverse.
        if (item.type == 262144) {
            normalListView?.visibility = GONE
            filterListView?.visibility = VISIBLE

            // The normal version always hides the bar on the filter tab and leaves currentFilter
            // as it is.
            if (BeautyEffectManager.instance.isNormalVersion()) {
                val filterGroup = FilterDataManager.getInstance()?.getBasicFilterGroup()
                filterGroup?.let {
                    this.setBottomVisible(false)
                    isFilterMode = true
                    filterListView?.showFilters(it)
                }
            } else {
                // The full version reloads the selected filter first, so intensity drags go to the
                // filter the manager holds.
                currentFilter = FilterDataManager.getInstance().getSelectedFilter()
                val filterGroup = FilterDataManager.getInstance()?.getFilterGroup()
                filterGroup?.let {
                    val item = filterGroup.selectChild
                    // The bar is shown only when the selected filter is not type -1, and
                    // applyItemValues can still hide it if that filter is a group.
                    if (item != null && item.type != -1) {
                        this.setBottomVisible(true)
                        applyItemValues(filterGroup.selectChild)
                    } else {
                        progressBar?.setProgressType(0)
                        this.setBottomVisible(false)
                    }
                    isFilterMode = true
                    filterListView?.showFilters(it)
                }
            }
        } else if (item.type != 262144) {
            if (item.type == 393216) {
                // Opening the 393216 tab clears the new-tips preference flag.
                PreferenceManagerLite.setByteEffectShowTipsNew(false)
            }
            normalListView?.visibility = VISIBLE
            filterListView?.visibility = GONE

            if (BeautyEffectManager.instance.isNormalVersion()) {
                // In the normal version only the bar's visibility follows the selected child, and
                // currentItem stays as it is.
                EffectDataManager.getInstance()?.getBasicGroup(item.type)?.let {
                    if (it.selectChild != null && it.selectChild.type != -1) {
                        this.setBottomVisible(true)
                    } else {
                        this.setBottomVisible(false)
                    }
                    isFilterMode = false
                    normalListView?.showChildItems(it)
                }
            } else {
                EffectDataManager.getInstance()?.getGroup(item.type)?.let {
                    if (it.selectChild != null && it.selectChild.type != -1) {
                        val child = it.selectChild
                        // The selected child becomes currentItem, with its values on the bar, only
                        // if it is a leaf in effectButtonSet, so it can be adjusted right away; in
                        // every other case the bar is hidden.
                        if (effectButtonSet.contains(child)) {
                            if (!child.hasChildren()) {
                                currentItem = child
                                this.setBottomVisible(true)
                                applyItemValues(it.selectChild)
                            } else {
                                this.setBottomVisible(false)
                            }
                        } else {
                            this.setBottomVisible(false)
                        }
                    } else {
                        this.setBottomVisible(false)
                    }
                    isFilterMode = false
                    normalListView?.showChildItems(it)
                }
            }
        }
    }

    // =========================================================================
    // EffectButtonItem click
    // =========================================================================

    override fun onItemClick(item: EffectButtonItem) {
        // A group click makes its selected child currentItem under the same leaf-in-set rule as
        // tab selection, shows the group tip and opens its child list.
        if (item.hasChildren()) {
            item.selectChild?.let {
                if (effectButtonSet.contains(it)) {
                    if (!it.hasChildren()) {
                        currentItem = it
                    }
                }
            }
            dispatchTitle(resString(item.title), if (item.descRes != 0) resString(item.descRes) else "")
            // Loads the bar from the selected child, or from the first child when none is
            // selected.
            item.selectChild?.let { applyItemValues(it) } ?: applyItemValues(item.children[0])
            showEffectItem(true, item)
        } else {
            currentItem = item
            applyItemValues(item)

            // The normal version asks for a download and then reports the selection if the item
            // has a node; the full version sends the whole stored set and then the update.
            if (BeautyEffectManager.instance.isNormalVersion()) {
                dispatchItemChanged(item)
                item.node?.let { dispatchItemSelected(item) }
            } else {
                dispatchItemSet(effectButtonSet)
                item.node?.let { dispatchItemUpdate(item) }
            }

            // Only items inside a group show a tip when clicked.
            if (item.parent != null) {
                dispatchTitle(resString(item.title), if (item.descRes != 0) resString(item.descRes) else "")
            }
        }
    }

    /**
     * At the top level the back press goes to the callback; otherwise it closes the child list.
     */
    override fun onBack() {
        if (isTopLevel) {
            callback?.onBack()
        } else {
            resetPanels()
        }
    }

    // =========================================================================
    // Filter click
    // =========================================================================


    override fun onFilterClick(item: FilterItem) {
        // Check resource validity
        if (!item.hasChildren() && item.type != -1 && BeautyEffectManager.instance.isNormalVersion()) {
            // Only leaf filters that are not type -1, in the normal version, need a file path. If
            // the path is empty, a toast is shown and the method returns before any state changes.
            val absPath = FilterUtilsLite.getFilterPath(item.filterName)
            if (absPath.isEmpty()) {
                ToastUtils.showToast(context, context.getString(R.string.beauty_filter_not_ready), false)
                return
            }
        }

        // The bar is hidden for the original filter and always in the normal version.
        if (item.type == -1 || BeautyEffectManager.instance.isNormalVersion()) {
            setBottomVisible(false)
        } else {
            setBottomVisible(true)
        }

        // Marks the clicked filter before the branch, so groups are marked as well.
        item.setSelected(true).setApplied(true)

        if (item.hasChildren()) {
            for (child in item.children) {
                // The child equal to currentFilter becomes currentItem if it is a leaf.
                if (child == currentFilter && !child.hasChildren()) {
                    currentItem = child
                }
            }
            dispatchTitle(resString(item.title), if (item.descRes != 0) resString(item.descRes) else "")
            showEffectItem(true, item)
        } else {
            // When switching filters, the old filter's flags are cleared. Choosing the original
            // also resets the manager's selection, and the old filter is saved before it is
            // replaced.
            if (item != currentFilter) {
                currentFilter.setSelected(false).setApplied(false)
                if (item.type == -1) {
                    FilterDataManager.getInstance().resetSelection()
                }
                if (LocalParamDataManager.isEnabled()) {
                    LocalParamDataManager.saveFilter(currentFilter)
                }
            }
            item.setSelected(true).setSelected(true)

            // The new filter's stored intensity goes to the bar and the callback. filterName must
            // not be null here, or !! throws.
            val progress = item.intensity
            val path = item.filterName
            progressBar?.setCurrentValue(progress, false)
            dispatchFilter(path!!)
            dispatchIntensity(progress)

            // Both fields now point to the filter, so later drags in filter mode change its
            // intensity.
            currentItem = item
            currentFilter = item

            // Saves the filter that is now chosen, after the old one was saved above.
            if (LocalParamDataManager.isEnabled()) {
                LocalParamDataManager.saveFilter(currentFilter)
            }

            val name = context.getString(item.title)
            dispatchTitle(name, "")
        }
    }

    // =========================================================================
    // Item deselected / deleted
    // =========================================================================

    override fun onItemDeleted(item: EffectButtonItem) {
        // Resets the effects and redraws both effect lists. If the parent group is not cleared and
        // still has a selection, that child is clicked again so the bar and callback follow it;
        // otherwise the bar is hidden.
        callback?.onReset()
        normalListView?.refreshAdapter()
        secondListView?.refreshAdapter()

        if (item.parent != null && !item.parent.isCleared && item.parent.selectChild != null) {
            item.parent?.selectChild?.let { onItemClick(it) }
        } else {
            this.setBottomVisible(false)
        }
    }

    override fun onItemDeselected(item: EffectButtonItem, isReset: Boolean) {
        // A reset sets bidirectional values to 0.5 and others to 0, so a bidirectional [0.8, 0.2]
        // becomes [0.5, 0.5]. A deselect without a reset does nothing.
        if (isReset) {
            if (item.values != null) {
                for (i in item.values.indices) {
                    item.values[i] = if (item.isBidirectional) 0.5f else 0.0f
                }
            }
            dispatchItemUpdate(item)
        }
    }

    override fun onStopTrackingTouch(progressBar: BeautyProgressBar?, progress: Float, isFormUser: Boolean) {
        // Saves only when the user lets go of the bar, and only in the full version with local
        // params enabled. The filter is saved in filter mode, and the current item otherwise.
        if (!BeautyEffectManager.instance.isNormalVersion() && LocalParamDataManager.isEnabled()) {
            if (isFilterMode) {
                LocalParamDataManager.saveFilter(currentFilter)
            } else {
                LocalParamDataManager.updateItem(currentItem)
            }
        }
    }

    // =========================================================================
    // Progress change
    // =========================================================================

    override fun onProgressChanged(pb: BeautyProgressBar?, progress: Float, isFromUser: Boolean) {
        // Ignores changes not made by the user, so setting values from code does not write data.
        if (isFromUser.not()) return

        if (isFilterMode) {
            // Keeps the bar's stored value in step with the reported one before the value is
            // applied.
            if (pb != null && pb.getCurrentValue() != progress) {
                pb.setCurrentValue(progress, false)
            }
            currentFilter.setIntensity(progress)
            dispatchIntensity(progress)
            refreshLists()
        } else {
            // Without a current item, or when its type is negative, a drag changes nothing.
            val item = currentItem ?: return
            if (item.type < 0) return
            if (pb != null && pb.getCurrentValue() != progress) {
                pb.setCurrentValue(progress, false)
            }
            // Only the first value of adjustItem is written, and only when adjustItem has node
            // keys and at least one value; otherwise the drag leaves the data unchanged.
            if (item.adjustItem != null && item.adjustItem.node.keys != null && item.adjustItem.node.keys.size != 0) {
                if (item.adjustItem.values.size > 0) {
                    item.adjustItem.values[0] = progress
                    dispatchItemUpdate(item)
                    refreshLists()
                }
            }
        }
    }

    /**
     * Redraws all three lists so their selection and applied marks match the data.
     */
    fun refreshLists() {
        normalListView?.refreshAdapter()
        secondListView?.refreshAdapter()
        filterListView?.refreshAdapter()
    }

    /**
     * Toggles both the bar and its container, and does nothing until setupLandscape has set them.
     */
    fun setBottomVisible(show: Boolean) {
        if (show) {
            progressBar?.visibility = VISIBLE
            progressBarRel?.visibility = VISIBLE
        } else {
            progressBar?.visibility = GONE
            progressBarRel?.visibility = GONE
        }
    }

    /**
     * Besides updating list layouts for the orientation, this is the only place the bar is
     * attached and this view is registered for its drags.
     */
    fun setupLandscape(isLand: Boolean, beautyProgressBar: BeautyProgressBar?, beautyProgressBarRel: RelativeLayout?) {
        this.isLandscape = isLand
        normalListView?.updateLayoutForOrientation(isLandscape)
        secondListView?.updateLayoutForOrientation(isLandscape)
        filterListView?.updateLayoutForOrientation(isLandscape)
        this.progressBar = beautyProgressBar
        progressBar?.setOnProgressChangedListener(this)
        this.progressBarRel = beautyProgressBarRel
    }

    fun setCallback(callback: IEffectCallback?) {
        this.callback = callback
    }

    /**
     * Returns to the top level, shows the list that matches isFilterMode, hides the bar and clears
     * the tab bar's second-level title and back button.
     */
    fun resetPanels() {
        isTopLevel = true
        if (isFilterMode) {
            filterListView?.visibility = View.VISIBLE
            normalListView?.visibility = View.GONE
            secondListView?.visibility = View.GONE
        } else {
            normalListView?.visibility = View.VISIBLE
            secondListView?.visibility = View.GONE
            filterListView?.visibility = View.GONE
        }
        setBottomVisible(false)
        tabLayoutView?.setSecondLevel(false, "")
        tabLayoutView?.setBackButtonVisible(false)
    }

    /**
     * The normal version uses the simple tab set, and the other version uses the full one.
     */
    fun refreshTabs() {
        tabLayoutView?.populateTabs(
            if (BeautyEffectManager.instance.isNormalVersion()) BeautyEffectManager.simpleTabItems else BeautyEffectManager.tabItems,
            shouldShowTabTitle()
        )
    }
}
