/*
 * Callback for a request to refresh the top of a layout.
 */
package com.bralefen.expansionwall.interfaces

interface RefreshTopLayout {
    fun onRefreshTop()
}
