/*
 * Guards a single load: one caller claims it via tryAcquire, which also reports whether markReady
 * has already run.
 */
package com.bralefen.virtualpreload

class VirtualPreloadActivation {
    private var ready = false
    private var acquired = false

    // 返回 true 表示当前调用方获得唯一加载权，并同步读取 ready。
    @Synchronized
    fun tryAcquire(): Boolean {
        if (acquired) return false
        acquired = true
        return ready
    }

    @Synchronized
    fun isAcquired(): Boolean = acquired

    @Synchronized
    fun markReady(): Boolean {
        // Only the first call returns true.
        if (ready) return false
        ready = true
        return true
    }
}
