/*
 * Tracks which co-streaming user is selected. selectUser pushes the selection to the view
 * controller of the given DyManager and records the uid, and reset clears both. The data center is
 * fetched again from the view controller on every access.
 */
package com.bralefen.detail.watch.live.dyview.component

import com.bralefen.dylayout.DyDataCenter
import com.bralefen.dylayout.DyManager

/**
 * 用于管理连麦用户选中相关的逻辑
 */
class DyProomLinkManager(private val dyManager: DyManager) {
    companion object;

    private var selectedUid: String? = null

    fun init() {
    }

    fun selectUser(uid: String?, select: Boolean) {
        // A null uid returns early, so neither the view controller nor selectedUid changes.
        uid ?: return
        val proomUser = dataCenter?.getKeyByUid(uid)
        dyManager.viewController().selectUser(proomUser, select)
        if (select) {
            selectedUid = uid
        } else {
            selectedUid = null
        }
    }

    val dataCenter: DyDataCenter
        get() {
            return dyManager.viewController().getDataCenter()
        }

    fun reset() {
        dyManager.viewController().clearSelectedUser()
        selectedUid = null
    }
}
