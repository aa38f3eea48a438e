/*
 * Callback interface that hands over three nullable identifier strings in one call.
 */
package com.bralefen.finder.protocol

interface FinderIdListener {
    fun onFinderIds(did: String?, iid: String?, ssid: String?)
}
