package com.prinono.zego

/**
 * Gets each sync-pull result that brought at least one new value. MultiSyncPull calls it on the
 * main thread.
 */
interface MultiSyncListener {
    fun onMultiSyncResult(pMultiSyncData: MultiSyncData)
}
