package com.bralefen.live.utils

import com.bralefen.live.effect.NormalEffectViewManager
import com.bralefen.live.hd.BeautyConstant

object FilterUtils {
    /** The path of the saved normal-mode filter, "" for the plain picture or an unknown one. */
    @JvmStatic
    fun getCurrentFilter(): String {
        val info = BeautyConstant.getFilterItem(NormalEffectViewManager.getSavedFilterId()) ?: return ""
        return FilterUtilsLite.getFilterPath(info.fileName)
    }
}
