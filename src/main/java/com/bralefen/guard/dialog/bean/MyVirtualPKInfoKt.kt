/*
 * Builds a VirtualPKInfo from an ArenaPrepareInfo by copying its actions, its scene id and the
 * roles of both fighters.
 */
package com.bralefen.guard.dialog.bean

import com.bralefen.bean.comment.VirtualPKInfo

fun ArenaPrepareInfo.toVirtualPKInfo(): VirtualPKInfo? {
    val info = VirtualPKInfo()
    // If action is null, actions keeps the value a new VirtualPKInfo starts with.
    action?.let {
        info.actions = it
    }
    info.sceneId = this.Scene?.sceneId
    info.roles = ArrayList()
    // The defender's role goes at index 0 and the challenger's at index 1. A missing side adds
    // null instead of being skipped, so the list always has two entries.
    info.roles.add(defend?.role)
    info.roles.add(challenge?.role)

    return info


}
