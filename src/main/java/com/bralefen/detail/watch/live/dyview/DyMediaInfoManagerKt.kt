/*
 * Gathers media containers from a dynamic view tree and checks them for repeated view names.
 */
@file:JvmName("DyMediaInfoManagerKt")

package com.bralefen.detail.watch.live.dyview

import com.bralefen.dylayout.virtual.views.DyView
import com.bralefen.dylayout.virtual.views.protocol.DyMediaContainer

fun hasDuplicateContainers(list: List<DyMediaContainer>): Boolean {
    return checkDuplicateContainers(list)
}

/**
 * Returns true at the first view name seen twice; for names a, b, a, it stops at the third. An
 * empty list gives false.
 */
private fun checkDuplicateContainers(mediaViewList: List<DyMediaContainer>): Boolean {
    val renderSet = mutableSetOf<String>()
    mediaViewList.forEach {
        if (renderSet.contains(it.getViewName())) {
            return true
        }
        renderSet += it.getViewName()
    }
    return false
}

/**
 * Walks depth-first, adding a container before its descendants; only children that are DyView are
 * visited.
 */
fun DyView.collectMediaContainers(
    mediaViewMap: MutableList<DyMediaContainer>
) {
    val suspendChild = children
    if (this is DyMediaContainer) {
        id.length
        mediaViewMap.add(this)
    }
    if (suspendChild.isNotEmpty()) {
        suspendChild.filterIsInstance<DyView>().forEach {
            it.collectMediaContainers(mediaViewMap)
        }
    }
}
