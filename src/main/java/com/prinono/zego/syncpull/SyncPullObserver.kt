/*
 * Receives changed sync values and gives a hook to clear observer state.
 */
package com.prinono.zego.syncpull

import com.prinono.zego.SyncValue

interface SyncPullObserver {
    fun onDataChanged(valueMap: HashMap<String, SyncValue>)
    fun clear()
}
