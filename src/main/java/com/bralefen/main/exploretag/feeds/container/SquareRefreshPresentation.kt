/*
 * Ways a refresh can be presented; only SILENT hides the refresh header.
 */
package com.bralefen.main.exploretag.feeds.container

enum class SquareRefreshPresentation(
    val showsRefreshHeader: Boolean
) {
    SILENT(showsRefreshHeader = false),
    PULL(showsRefreshHeader = true),
    BOTTOM_TAB(showsRefreshHeader = true)
}
