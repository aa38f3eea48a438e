/*
 * Tracks whether a short-video detail opened from a preview is still showing, so that repeat taps
 * are refused. runGuarded sets the flag before navigating and keeps it only if navigation is
 * accepted. deferReset and then applyDeferredReset clear it in two steps, and deferReset does
 * nothing while no detail is open.
 */
package com.bralefen.staggeredfeed.sub.feed2

class ShortVideoPreviewNavigationGuard {
    private var detailOpen = false
    private var resetPending = false

    fun isDetailOpen(): Boolean = detailOpen

    fun runGuarded(openDetail: () -> Boolean): Boolean {
        if (detailOpen) return false

        detailOpen = true
        resetPending = false

        return try {
            openDetail().also { accepted ->
                if (!accepted) resetFlags()
            }
        } catch (throwable: Throwable) {
            resetFlags()
            throw throwable
        }
    }

    fun resetGuard() {
        resetFlags()
    }

    fun deferReset() {
        if (detailOpen) {
            resetPending = true
        }
    }

    fun applyDeferredReset() {
        if (resetPending) {
            resetFlags()
        }
    }

    private fun resetFlags() {
        detailOpen = false
        resetPending = false
    }
}
