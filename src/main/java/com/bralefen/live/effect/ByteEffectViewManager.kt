/*
 * Fills the beauty and filter panels of mEffectView, turns slider changes into Handler messages
 * and stores every value through PreferenceManagerLite. applyToView builds the beauty item list
 * and a filter list in BeautyConstant.ByteFilterIds order, registers this object as the listener
 * of both panels and restores the saved selection and progress. A beauty change is sent as a
 * message keyed by the item code and stored under a key for that code; a filter progress change
 * stores the selected id, path and value, then sends message 667. resetEffects writes defaults for
 * every beauty key, sends them again and reloads the selected slider. The companion holds basePath
 * and the static preference accessors, which EffectConstant also reads.
 */
package com.bralefen.live.effect

import android.os.Bundle
import android.os.Handler
import android.os.Message
import com.bralefen.baseui.R
import com.bralefen.live.hd.BeautyConstant
import com.bralefen.live.hd.ChooseBeautyView
import com.bralefen.manager.PreferenceManagerLite
import java.io.File

class ByteEffectViewManager : BaseEffectViewManager(), BeautyView.BeautyActionListener, FilterView.FilterActionListener{
    /**
     * Holds the last list passed to setItems; applyToView sets it to the list from getBeautyItems.
     */
    private var items:List<BeautyView.BeautyItem>?=null

    /**
     * Does nothing while mEffectView is null; each panel is configured only when it exists.
     */
    override fun applyToView() {
        mEffectView?.let {
            val items = getBeautyItems()
            setItems(items)
            it.beautyView?.let { beautyView ->
                beautyView.setBeautyItems(items, 1, it.isLandscape)
                beautyView.setActionListener(this)
                // The first progress shown is the value for code 555, which is the item at
                // position 1 of getBeautyItems, matching the 1 passed to setBeautyItems.
                beautyView.setProgress(ChooseBeautyView.getByteBeautyValue(555), true)
            }
            // Each FilterItem's first value is its position in ByteFilterIds, so the list keeps
            // that order.
            val filterItems = arrayListOf<FilterView.FilterItem>()
            BeautyConstant.ByteFilterIds.run {
                // the first filter keeps its bare file name, the others are resolved against basePath
                val item = BeautyConstant.getByteFilterItem(get(0))
                filterItems.add(
                    FilterView.FilterItem(
                        0,
                        item.id,
                        item.fileName,
                        item.name,
                        item.icon
                    )
                )
                // Starts at 1 because position 0 was already added above without resolvePath.
                for (i in 1 until size) {
                    val byteFilter = BeautyConstant.getByteFilterItem(BeautyConstant.ByteFilterIds[i])
                    filterItems.add(
                        FilterView.FilterItem(
                            i,
                            byteFilter.id,
                            resolvePath(byteFilter.fileName),
                            byteFilter.name,
                            byteFilter.icon
                        )
                    )
                }
            }

            it.filterView?.let { filterView ->
                filterView.actionListener = this
                val selectedFilterId = getSelectedFilterId()
                val index = BeautyConstant.getByteFilterIndex(selectedFilterId)
                filterView.setFilterItems(filterItems, index, it.isLandscape)
                // Saved progress is restored only for an index above 0, so the filter at position
                // 0, or an index below 0, gets no setProgress call.
                if (index > 0) {
                    filterView.setProgress(getFilterValue(selectedFilterId))
                }
            }
        }
    }

    companion object {
        /**
         * Directory prefix for filter files. It is read when applyToView builds the list, so it
         * must be set before that call to affect the paths.
         */
        @JvmStatic
        var basePath = ""

        @JvmStatic
        fun getSelectedFilterId(): String {
            return PreferenceManagerLite.getString("byte_select_filter", BeautyConstant.ByteFilterIds[0])
        }

        @JvmStatic
        fun getSelectedFilterPath(): String {
            return PreferenceManagerLite.getString("byte_select_filter_path", "")
        }

        @JvmStatic
        fun getFilterValue(id: String): Float {
            val defValue: Float =
                BeautyConstant.getByteFilterItem(id)?.defaultValue ?: 0f
            return PreferenceManagerLite.getFloatPref("byte_filter_key_$id", defValue)
        }

        @JvmStatic
        fun saveSelectedFilterId(id: String) {
            PreferenceManagerLite.setString("byte_select_filter", id)
        }

        @JvmStatic
        fun saveSelectedFilterPath(path: String) {
            PreferenceManagerLite.setString("byte_select_filter_path", path)
        }

        @JvmStatic
        fun saveFilterValue(id: String, value: Float) {
            PreferenceManagerLite.putFloatPref("byte_filter_key_$id", value)
        }

        // maps 0..1 into 0.1..0.9
        @JvmStatic
        fun clampBeautyValue(value: Float): Float {
            val res = value * 0.8f + 0.1f
            return if (res > 0.9f) 0.9f else if (res < 0.1f) 0.1f else res
        }
    }

    /**
     * Joins basePath and the file name with the platform separator, so basePath "/x" and "a.png"
     * give "/x/a.png".
     */
    private fun resolvePath(path: String): String = "$basePath${File.separator}$path"

    fun setItems(items: List<BeautyView.BeautyItem>?) {
        this.items=items
    }

    override fun onBeautyReset() {
        // Reports the reset to mListener as action 2; no stored value is changed in this method.
        mListener?.onAction(2)
    }

    /**
     * Sends the value first, then stores it; without a handler nothing is sent but the value is
     * still saved. Example: code 6 at 0.4 sends what 700, arg1 6, obj 0.4; code 560 at 1.0 sends
     * what 560 with 0.9; code 556 sends what 556 with the raw value.
     */
    override fun onBeautyChanged(item: BeautyView.BeautyItem, value: Float) {
        mHandler?.let { handler ->
            val i = item.code
            // codes below 500 go through the shared message 700 with the code as arg1
            if (i < 500) {
                handler.sendMessage(handler.obtainMessage(700, i, 0, value))
            } else {
                // Only code 560 passes through clampBeautyValue before sending; the stored value
                // stays the raw slider value.
                if (i == 560) {
                    handler.sendMessage(handler.obtainMessage(i, clampBeautyValue(value)))
                } else {
                    handler.sendMessage(handler.obtainMessage(i, value))
                }
            }
        }
        saveBeautyValue(item.code, value)
    }

    /**
     * Codes 555, 556, 557, 559 and 560 have fixed preference keys; every other code, including
     * those below 500, takes its key from BeautyConstant.getByteBeautyKey.
     */
    private fun saveBeautyValue(code: Int, value: Float) {
        when (code) {
            555 -> PreferenceManagerLite.putFloatPref("save_new_smooth_key", value)
            556 -> PreferenceManagerLite.putFloatPref("save_new_whiten_key", value)
            557 -> PreferenceManagerLite.putFloatPref("save_new_big_eye_key", value)
            559 -> PreferenceManagerLite.putFloatPref("save_new_overall_key", value)
            560 -> PreferenceManagerLite.putFloatPref("save_new_sharpen_key", value)
            else -> PreferenceManagerLite.putFloatPref(BeautyConstant.getByteBeautyKey(code), value)
        }
    }

    override fun onFilterSelected(item: FilterView.FilterItem) {
    }

    /**
     * Gives the filter panel its starting progress from the value stored for that filter id.
     */
    override fun getDefaultProgress(item: FilterView.FilterItem): Float {
        return getFilterValue(item.id)
    }

    /**
     * The selection is stored here, on each progress change, not in onFilterSelected. The message
     * carries the path as obj and the progress in its Bundle under "byte_effect_filter_value", so
     * a receiver reads both.
     */
    override fun onFilterProgress(item: FilterView.FilterItem, progress: Float) {
        saveSelectedFilterId(item.id)
        saveSelectedFilterPath(item.path)
        saveFilterValue(item.id, progress)
        mHandler?.let { handler ->
            val message = handler.obtainMessage(667, item.path)
            val data = Bundle()
            data.putFloat("byte_effect_filter_value", progress)
            message.data = data
            handler.sendMessage(message)
        }
    }

    /**
     * Mirrors the split in onBeautyChanged: codes below 500 read their BeautyConstant key with its
     * default, and the rest are read through ChooseBeautyView.getByteBeautyValue.
     */
    override fun getBeautyValue(item: BeautyView.BeautyItem): Float {
        return if (item.code < 500) {
            PreferenceManagerLite.getFloatPref(
                BeautyConstant.getByteBeautyKey(item.code),
                BeautyConstant.getByteBeautyDefault(item.code)
            )
        } else ChooseBeautyView.getByteBeautyValue(item.code)
    }

    /**
     * Each item pairs a list position with a code. The code, not the position, decides how a
     * change is sent and stored, and the two do not line up: position 10 carries code 11 and
     * position 11 carries code 10. Position 0 has code 0 and the reset icon, and positions 1 to 5
     * carry the five codes with fixed keys.
     */
    override fun getBeautyItems(): List<BeautyView.BeautyItem> {
        return listOf(
            BeautyView.BeautyItem(
                0,
                0,
                "还原",
                R.drawable.ic_beauty_reset
            ),
            BeautyView.BeautyItem(
                1,
                555,
                "嫩肤",
                R.drawable.ic_beauty_smooth
            ),
            BeautyView.BeautyItem(
                2,
                556,
                "美白",
                R.drawable.ic_beauty_whiten
            ),
            BeautyView.BeautyItem(
                3,
                557,
                "大眼",
                R.drawable.ic_beauty_big_eye
            ),
            BeautyView.BeautyItem(
                4,
                559,
                "瘦脸",
                R.drawable.ic_beauty_thin_face
            ),
            BeautyView.BeautyItem(
                5,
                560,
                "清晰",
                R.drawable.ic_beauty_sharpen
            ),
            BeautyView.BeautyItem(
                6,
                6,
                "小脸",
                R.drawable.ic_beauty_small_face
            ),
            BeautyView.BeautyItem(
                7,
                7,
                "窄脸",
                R.drawable.ic_beauty_narrow_face
            ),
            BeautyView.BeautyItem(
                8,
                8,
                "瘦颧骨",
                R.drawable.ic_beauty_thin_cheekbone
            ),
            BeautyView.BeautyItem(
                9,
                9,
                "瘦下颌骨",
                R.drawable.ic_beauty_thin_jawbone
            ),
            BeautyView.BeautyItem(
                10,
                11,
                "长鼻",
                R.drawable.ic_beauty_long_nose
            ),
            BeautyView.BeautyItem(
                11,
                10,
                "瘦鼻",
                R.drawable.ic_beauty_thin_nose
            ),
            BeautyView.BeautyItem(
                12,
                15,
                "嘴型",
                R.drawable.ic_beauty_mouth_shape
            ),
            BeautyView.BeautyItem(
                13,
                12,
                "下巴",
                R.drawable.ic_beauty_chin
            ),
            BeautyView.BeautyItem(
                14,
                13,
                "额头",
                R.drawable.ic_beauty_forehead
            ),
            BeautyView.BeautyItem(
                15,
                16,
                "嘴角",
                R.drawable.ic_beauty_mouth_corner
            ),
            BeautyView.BeautyItem(
                16,
                20,
                "白牙",
                R.drawable.ic_beauty_white_teeth
            ),
            BeautyView.BeautyItem(
                17,
                14,
                "眼角度",
                R.drawable.ic_beauty_eye_angle
            ),
            BeautyView.BeautyItem(
                18,
                21,
                "亮眼",
                R.drawable.ic_beauty_bright_eye
            ),
            BeautyView.BeautyItem(
                19,
                17,
                "眼距",
                R.drawable.ic_beauty_eye_distance
            ),
            BeautyView.BeautyItem(
                20,
                18,
                "眼移动",
                R.drawable.ic_beauty_eye_move
            ),
            BeautyView.BeautyItem(
                21,
                19,
                "缩人中",
                R.drawable.ic_beauty_philtrum
            ),
            BeautyView.BeautyItem(
                22,
                23,
                "祛黑眼圈",
                R.drawable.ic_beauty_dark_circle
            ),
            BeautyView.BeautyItem(
                23,
                22,
                "祛法令纹",
                R.drawable.ic_beauty_nasolabial
            )
        )
    }

    /**
     * Runs in this order: the five fixed keys are written with defaults, their messages are built
     * from ChooseBeautyView.getByteBeautyValue, each code in byteBeautyDefaults is stored and
     * sent, and last the selected item's slider is reloaded from getBeautyValue.
     */
    override fun resetEffects() {
        PreferenceManagerLite.putFloatPref(
            "save_new_whiten_key",
            ChooseBeautyView.getByteBeautyDefaultValue(556, false)
        )
        PreferenceManagerLite.putFloatPref(
            "save_new_smooth_key",
            ChooseBeautyView.getByteBeautyDefaultValue(555, false)
        )
        PreferenceManagerLite.putFloatPref(
            "save_new_sharpen_key",
            ChooseBeautyView.getByteBeautyDefaultValue(560, false)
        )
        PreferenceManagerLite.putFloatPref(
            "save_new_big_eye_key",
            ChooseBeautyView.getByteBeautyDefaultValue(557, false)
        )
        PreferenceManagerLite.putFloatPref(
            "save_new_overall_key",
            ChooseBeautyView.getByteBeautyDefaultValue(559, false)
        )
        mHandler?.let { handler ->
            handler.sendMessage(
                Message.obtain(
                    handler,
                    556,
                    ChooseBeautyView.getByteBeautyValue(556) as Any
                )
            )
            handler.sendMessage(
                Message.obtain(
                    handler,
                    555,
                    ChooseBeautyView.getByteBeautyValue(555) as Any
                )
            )
            // Code 560 is clamped here as well, matching what onBeautyChanged sends for it.
            handler.sendMessage(
                Message.obtain(
                    handler,
                    560,
                    clampBeautyValue(
                        ChooseBeautyView.getByteBeautyValue(
                            560
                        )
                    ) as Any
                )
            )
            handler.sendMessage(
                Message.obtain(
                    handler,
                    557,
                    ChooseBeautyView.getByteBeautyValue(557) as Any
                )
            )
            handler.sendMessage(
                Message.obtain(
                    handler,
                    559,
                    ChooseBeautyView.getByteBeautyValue(559) as Any
                )
            )
        }
        // The keys below 500 are stored with or without a handler; messages go out only when
        // mHandler is set.
        val sharpByteKeys = BeautyConstant.byteBeautyDefaults
        val size = sharpByteKeys.size()
        // The message value is taken straight from the defaults table, while the stored value
        // comes from getByteBeautyDefault for the same key.
        for (i in 0 until size) {
            val key = sharpByteKeys.keyAt(i)
            PreferenceManagerLite.putFloatPref(
                BeautyConstant.getByteBeautyKey(key),
                BeautyConstant.getByteBeautyDefault(key)
            )
            mHandler?.let { handler ->
                handler.sendMessage(
                    handler.obtainMessage(
                        700,
                        key,
                        0,
                        sharpByteKeys.valueAt(i)
                    )
                )
            }
        }
        // Skipped when there is no view or no selected item.
        val current = mEffectView?.beautyView?.getSelectedItem()
        if (current != null) {
            mEffectView?.beautyView?.setProgress(getBeautyValue(current), false)
        }
    }

}
