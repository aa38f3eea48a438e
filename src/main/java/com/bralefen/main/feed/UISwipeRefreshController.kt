package com.bralefen.main.feed

/**
 * Written for the build: the first commit lacks it. The swipe-refresh list's controller keeps the
 * delegates attached to it; a delegate leaving the composition is taken off
 * (UISwipeRefreshControllerDisposer).
 */
class UISwipeRefreshController {
    private val delegates = mutableListOf<UISwipeRefreshControllerDelegate>()

    fun removeDelegate(delegate: UISwipeRefreshControllerDelegate) {
        delegates.remove(delegate)
    }
}

/** Written for the build: what a swipe-refresh list attaches to its controller. */
interface UISwipeRefreshControllerDelegate
