/*
 * Lists the four screens the refresh view can be in, defaulting to Loading.
 */
package com.bralefen.main.feed

enum class UISwipeRefreshStatus {
    List,
    Empty,
    Loading,
    Error,
}
