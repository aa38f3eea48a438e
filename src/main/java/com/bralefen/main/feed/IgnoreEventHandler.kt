/*
 * Row handler that always returns null, whatever index and item it receives.
 */
package com.bralefen.main.feed

internal object IgnoreEventHandler : (Int, Any?) -> Any? {
    private fun ignoreEvent(index: Int, item: Any?): Nothing? = null

    override fun invoke(p1: Int, p2: Any?): Any? {
        return ignoreEvent(p1, p2)
    }
}
