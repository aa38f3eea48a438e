/*
 * Decides which effect type is active, 0 or 1, and reads the saved beauty and filter settings for
 * it. getEffectType works this out from the build, a feature flag and preferences, and stores a
 * derived choice the first time; the other readers branch on it. For type 1, beauty parameters
 * come from the preference keys in BeautyConstant.byteBeautyKeys, and the default filter comes
 * from ByteEffectViewManager's stored selection. For type 0, getBeautyParams returns null,
 * fillBeautyParams leaves the map alone, and the filter comes from NormalEffectViewManager's saved
 * id.
 */
package com.bralefen.live.effect

import com.bralefen.XpackConfig
import com.bralefen.live.hd.BeautyConstant
import com.bralefen.live.hd.ChooseBeautyView
import com.bralefen.live.utils.FilterUtilsLite
import com.bralefen.manager.PreferenceManagerLite

object EffectConstant{
    @JvmStatic
    fun isDefaultEffect(): Boolean = getEffectType() == 0

    @JvmStatic
    fun getBeautyParams(): Map<String, Float>? {
        val beautyParams = HashMap<String, Float>()
        return when (EffectConstant.getEffectType()) {
            0 -> {
                null
            }
            1 -> {
                val size = BeautyConstant.byteBeautyKeys.size()
                for (i in 0 until size) {
                    val paramName = BeautyConstant.byteBeautyKeys.valueAt(i)
                    val key: Int = BeautyConstant.byteBeautyKeys.keyAt(i)
                    beautyParams[paramName] = PreferenceManagerLite.getFloatPref(
                        paramName!!,
                        BeautyConstant.getByteBeautyDefault(key)
                    )
                }
                beautyParams
            }
            else -> beautyParams
        }
    }

    @JvmStatic
    fun getDefaultFilter(): DefaultEffectFilter? {
        return when (EffectConstant.getEffectType()) {
            0 -> {
                val filterId = NormalEffectViewManager.getSavedFilterId();
                val filterItem = BeautyConstant.getQhFilterItem(filterId)
                val filterPath = "" + (filterItem?.let { it.fileName } ?: "")
                DefaultEffectFilter(0, FilterUtilsLite.getFilterPath(filterPath) ,filterItem?.filterType ?: 0, 0f)
            }
            1 -> {
                val filterId = ByteEffectViewManager.getSelectedFilterId()
                val filterPath = ByteEffectViewManager.getSelectedFilterPath()
                val filterProgress = ByteEffectViewManager.getFilterValue(filterId)
                DefaultEffectFilter(1, filterPath, 0,filterProgress)
            }
            else -> null
        }
    }

    @JvmStatic
    fun fillBeautyParams(beautyParams:MutableMap<String, Float>){
        val type = EffectConstant.getEffectType()
        when (type) {
            0 -> {
            }
            1 -> {
                var i = 0
                val size = BeautyConstant.byteBeautyKeys.size()
                while (i < size) {
                    val key = BeautyConstant.byteBeautyKeys.valueAt(i)
                    beautyParams[key] =
                        PreferenceManagerLite.getFloatPref(key, BeautyConstant.getByteBeautyDefault(BeautyConstant.byteBeautyKeys.keyAt(i)))
                    i++
                }
            }
            else -> {
            }
        }
    }

    @JvmStatic
    fun getEffectType(): Int {
        if (XpackConfig.isXpack()) {
            return 0
        }
        if (!ChooseBeautyView.isByteEffectEnabled()) {
            return 0
        }
        if (PreferenceManagerLite.containsPref("effect_type")) {
            var result = PreferenceManagerLite.getInt(
                "effect_type",
                if (ChooseBeautyView.isByteEffectDefault()) 1 else 0
            )
            if (result in 0..1) return result
            return 0
        } else {
            // no stored type yet: derive it from the last used beauty settings
            var result = PreferenceManagerLite.getInt("save_last_use_beauty", 0)
            result = if (result == 2) {
                if (ChooseBeautyView.isByteEffectDefault()) 1 else 0
            } else {
                if (result == 0 &&
                    !(PreferenceManagerLite.getFloatPref(
                        "save_nenfu_key",
                        0f
                    ) > 0) &&
                    !(PreferenceManagerLite.getFloatPref(
                        "save_beauty_key",
                        0f
                    ) > 0) &&
                    !(PreferenceManagerLite.getFloatPref(
                        "save_dayan_key",
                        0f
                    ) > 0) &&
                    !(PreferenceManagerLite.getFloatPref(
                        "save_shoulian_key",
                        0f
                    ) > 0)
                ) {
                    if (ChooseBeautyView.isByteEffectDefault()) 1 else 0
                } else {
                    0
                }
            }
            // The derived result is stored, so later calls take the containsPref branch and this
            // derivation runs only until a value exists.
            PreferenceManagerLite.putIntPref(
                "effect_type",
                result
            )
            return result
        }
    }

    @JvmStatic
    fun saveEffectType(type:Int){
        PreferenceManagerLite.putIntPref("effect_type", type)
    }
}
