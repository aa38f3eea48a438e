/*
 * Picks units to prewarm from a manifest: only weight-1 units whose file name is neither a default
 * male or female doll nor a type-5 common entry's doll, with keys built from file name, version
 * and URL.
 */
package com.bralefen.virtualpreload

import com.bralefen.virtualimage.info.VirtualCommonBean
import com.bralefen.virtualpreload.preloadbean.VirtualUnitBean

object VirtualPrewarmPolicy {
    @JvmStatic
    fun buildKey(unit: VirtualUnitBean): String {
        return unit.fileName + "|" + unit.resourceVersion + "|" + unit.downloadUrl
    }

    @JvmStatic
    fun filterUnits(
        units: Collection<VirtualUnitBean>,
        common: VirtualCommonBean?,
    ): ArrayList<VirtualUnitBean> {
        requireNotNull(common) { "资源清单缺少有效 common" }
        val male = requireNotNull(common.m) { "资源清单缺少男性默认配置" }
        val female = requireNotNull(common.f) { "资源清单缺少女性默认配置" }
        val defaults = setOf(male.dollID, female.dollID)
        // Entries with a null dollID are dropped rather than matched.
        val reserved = common.commonMap.values
            .filter { it.type == 5 }
            .mapNotNull { it.dollID }
            .toSet() + defaults
        return ArrayList(units.filter { it.weight == 1 && it.fileName !in reserved })
    }
}
