/*
 * Decides whether goods can be resolved against a preload manifest. It maps each unit file name to
 * its replace list, then walks the dependencies breadth-first from the unit of a goods entry. An
 * item passes only when it has at least one goods entry and every entry resolves.
 */
package com.bralefen.virtualimage.manager

import com.bralefen.virtualimage.info.VirtualGoodsInfo
import com.bralefen.virtualimage.info.VirtualMallItemInfo
import com.bralefen.virtualpreload.preloadbean.VirtualPreLoadBean
import java.util.ArrayDeque

/**
 * 编辑器资源闭包完整性规则：商品的 unit 及其 replace 依赖全部存在于清单中且非空时，才视为可解析。
 */
class VirtualEditorCatalogPolicy(manifest: VirtualPreLoadBean) {

    /**
     * associate keeps the last entry when two units share a fileName.
     */
    private val unitDependencies: Map<String, List<String>> =
        manifest.unitList.orEmpty().associate { it.fileName to it.replace.orEmpty().toList() }

    fun isGoodsResolvable(goods: VirtualGoodsInfo?): Boolean {
        val rootUnit = goods?.unit?.takeIf { it.isNotBlank() } ?: return false
        val remaining = ArrayDeque<String>().apply { add(rootUnit) }
        val visited = LinkedHashSet<String>()
        while (remaining.isNotEmpty()) {
            val unit = remaining.removeFirst()
            // Units already seen are skipped, so cycles end. Example: A depends on B and B depends
            // on A; A and B are visited, the second A is skipped, and the result is true.
            if (!visited.add(unit)) continue
            // A unit missing from the manifest, whether it is the root or a dependency, makes the
            // goods unresolvable.
            val replace = unitDependencies[unit] ?: return false
            replace.forEach { dependency ->
                if (dependency.isNullOrBlank()) return false
                remaining.add(dependency)
            }
        }
        return true
    }

    fun isItemResolvable(item: VirtualMallItemInfo?): Boolean {
        val goods = item?.goods.orEmpty()
        // A null item or an empty goods list returns false.
        return goods.isNotEmpty() && goods.all(::isGoodsResolvable)
    }
}
