/*
 * Singleton map from tags to load-more parameters, kept until removed or overwritten.
 */
package com.bralefen.detail

import java.util.HashMap

object WatchesListLoadMoreManager {

    private val paramsByTag = HashMap<String, WatchesListLoadMoreParams>()

    fun removeParams(tag: String?) {
        paramsByTag.remove(tag)
    }

    /**
     * A null tag returns null, as putParams never stores a null key.
     */
    fun getParams(tag: String?): WatchesListLoadMoreParams? {
        return paramsByTag[tag]
    }

    fun putParams(tag: String, params: WatchesListLoadMoreParams) {
        paramsByTag[tag] = params
    }

}
