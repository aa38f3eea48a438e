/*
 * Connects the normal-mode effect panel to the renderer by sending handler messages, and keeps the
 * chosen values in preferences. applyToView fills the beauty and filter views, registers this
 * manager as their listener and sends the saved filter once. A beauty change sends a message whose
 * what is the item's type and whose obj is the strength, then stores the strength under a key
 * chosen by that type. A filter pick stores the filter id and sends message 666; the filter
 * strength bar is hidden here, so the progress callbacks do nothing. resetEffects sets the stored
 * strengths to zero, sends them again and refreshes the selected slider.
 */
package com.bralefen.live.effect

import com.bralefen.baseui.R
import com.bralefen.live.hd.BeautyConstant
import com.bralefen.live.hd.ChooseBeautyView
import com.bralefen.manager.PreferenceManagerLite

class NormalEffectViewManager : BaseEffectViewManager(), BeautyView.BeautyActionListener,
    FilterView.FilterActionListener {

    companion object {
        /**
         * Uses the id stored under qh_select_filter when it exists; otherwise it converts the
         * older integer preference through QhFilterOldIndexMap. An out-of-range old value, such as
         * -1 or one at or past the map size, falls back to entry 0.
         */
        fun getSavedFilterId(): String {
            return if (PreferenceManagerLite.containsPref("qh_select_filter")) {
                PreferenceManagerLite.getString("qh_select_filter", BeautyConstant.QhFilterIds[0])
            } else {
                val index = PreferenceManagerLite.getInt("filter_select_index", 0)
                if (index in 0 until BeautyConstant.QhFilterOldIndexMap.size()) {
                    BeautyConstant.QhFilterOldIndexMap[index]
                } else {
                    BeautyConstant.QhFilterOldIndexMap[0]
                }
            }
        }

        /**
         * Only the string key is written. The old integer key stays as it is, but getSavedFilterId
         * checks the string key first.
         */
        fun saveFilterId(id: String) {
            PreferenceManagerLite.setString("qh_select_filter", id)
        }
    }

    private var beautyItems: List<BeautyView.BeautyItem>? = null

    /**
     * Types with no case here, such as 0, are not stored.
     */
    private fun savePreference(key: Int, value: Float) {
        when (key) {
            555 -> {
                PreferenceManagerLite.putFloatPref("save_nenfu_key", value)
            }
            556 -> {
                PreferenceManagerLite.putFloatPref("save_beauty_key", value)
            }
            557 -> {
                PreferenceManagerLite.putFloatPref("save_dayan_key", value)
            }
            559 -> {
                PreferenceManagerLite.putFloatPref("save_shoulian_key", value)
            }
        }
    }

    override fun onBeautyChanged(
        item: BeautyView.BeautyItem,
        f: Float
    ) {
        // The message is sent only when a handler exists, but the value is saved in either case.
        getHandler()?.let { handler ->
            handler.sendMessage(handler.obtainMessage(item.type, f))
        }
        savePreference(item.type, f)
    }

    override fun getBeautyValue(item: BeautyView.BeautyItem): Float {
        return ChooseBeautyView.getBeautyValue(item.type)
    }

    override fun onFilterSelected(item: FilterView.FilterItem) {
        // Saved before the message, so the choice is kept even when no handler is attached.
        saveFilterId(item.id)

        getHandler()?.let { handler ->
            val id = BeautyConstant.getFilterItem(item.id)
            // filter change: arg1 is the filter type, obj the filter path
            handler.sendMessage(handler.obtainMessage(
                666,
                id?.type ?: 0, 0, item.path
            ))
        }
    }

    /**
     * Called only while the filter bar is visible, which applyToView turns off.
     */
    override fun getDefaultProgress(item: FilterView.FilterItem): Float {
        return 0f
    }

    override fun onFilterProgress(item: FilterView.FilterItem, progress: Float) {
        // NO-OP
    }

    override fun onBeautyReset() {
        // reset all
        getEffectDialogListener()?.onAction(2)
    }

    override fun getBeautyItems(): List<BeautyView.BeautyItem> {
        return listOf(
            BeautyView.BeautyItem(0, 0, "\u8fd8\u539f", R.drawable.icon_beauty_reset),
            BeautyView.BeautyItem(1, 555, "\u5ae9\u80a4", R.drawable.icon_beauty_smooth_skin),
            BeautyView.BeautyItem(2, 556, "\u7f8e\u767d", R.drawable.icon_beauty_whiten),
            BeautyView.BeautyItem(3, 557, "\u5927\u773c", R.drawable.icon_beauty_big_eye),
            BeautyView.BeautyItem(4, 559, "\u7626\u8138", R.drawable.icon_beauty_thin_face)
        )
    }

    fun setBeautyItems(items: List<BeautyView.BeautyItem>?) {
        this.beautyItems = items
    }

    override fun applyToView() {
        getEffectView()?.let { view ->
            // setup beauty view
            val beautyItems = getBeautyItems()
            setBeautyItems(beautyItems)

            view.beautyView?.let { beautyView ->
                beautyView.setData(beautyItems, 1, view.isLandscape)

                beautyView.setActionListener(this)
                beautyView.setProgress(ChooseBeautyView.getBeautyValue(555), true)
            }

            // setup filter view
            view.filterView?.let { filterView ->
                filterView.progressVisible = false
                // progressVisible was set to false just above, so taps call onFilterSelected
                // rather than getDefaultProgress.
                filterView.actionListener = this

                val filterId = getSavedFilterId()
                val filterInfo = BeautyConstant.getFilterItem(filterId)
                val data = BeautyConstant.generateNormalFilterItems()
                val index = BeautyConstant.getFilterIndex(filterId)
                // index comes from the same saved id as filterInfo, so the highlighted thumbnail
                // matches the filter sent next.
                filterView.setFilterItems(data, index, view.isLandscape)

                // Sends the saved filter at setup without saving it again. An unknown id sends
                // type 0 and an empty path.
                getHandler()?.let { handler ->
                    handler.sendMessage(handler.obtainMessage(
                        666,
                        filterInfo?.type ?: 0, 0, filterInfo?.path ?: ""
                    ))
                }
            }
        }
    }

    /**
     * Sets the four strengths that savePreference stores to zero. It then reads each one again
     * through ChooseBeautyView.getBeautyValue and sends it, so the renderer gets whatever that
     * lookup returns after the writes.
     */
    override fun resetEffects() {
        // reset pref
        PreferenceManagerLite.putFloatPref("save_beauty_key", 0f)
        PreferenceManagerLite.putFloatPref("save_nenfu_key", 0f)
        PreferenceManagerLite.putFloatPref("save_dayan_key", 0f)
        PreferenceManagerLite.putFloatPref("save_shoulian_key", 0f)

        // update effect
        getHandler()?.let { handler ->
            handler.sendMessage(handler.obtainMessage(
                556,
                ChooseBeautyView.getBeautyValue(556)))
            handler.sendMessage(handler.obtainMessage(
                555,
                ChooseBeautyView.getBeautyValue(555)))
            handler.sendMessage(handler.obtainMessage(
                557,
                ChooseBeautyView.getBeautyValue(557)))
            handler.sendMessage(handler.obtainMessage(
                559,
                ChooseBeautyView.getBeautyValue(559)))
        }

        // update UI
        val selectedItem = getEffectView()?.beautyView?.getSelectedItem()

        // Only the selected beauty item's slider is refreshed, using the same lookup as
        // getBeautyValue.
        selectedItem?.let {
            getEffectView()?.beautyView?.setProgress(getBeautyValue(it), false)
        }
    }

}
