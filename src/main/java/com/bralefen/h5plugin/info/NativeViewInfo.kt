/*
 * Groups item descriptions under one callback name, and equality and hashing rest on that name
 * alone.
 */
package com.bralefen.h5plugin.info

class NativeViewInfo(val callBack: String) {
    /**
     * Callers fill this list; it plays no part in equals, hashCode or toString.
     */
    val items = ArrayList<NativeViewItemInfo>()
    private var ready: Boolean = false

    fun isReady(): Boolean {
        return ready
    }

    /**
     * Two instances with the same callBack are equal even when their items differ, so a set or map
     * keeps only one per callback.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NativeViewInfo) return false

        if (callBack != other.callBack) return false

        return true
    }

    override fun hashCode(): Int {
        return callBack.hashCode()
    }

    override fun toString(): String {
        return "NativeViewInfo(callBack=$callBack)"
    }
}
