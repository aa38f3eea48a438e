/*
 * Three phases for a scroll request; SquareScrollRequest defaults to WAIT_REFRESH.
 */
package com.bralefen.main.exploretag.feeds.container

enum class SquareScrollPhase {
    WAIT_REFRESH,
    WAIT_LAYOUT,
    COMPLETE,
}
