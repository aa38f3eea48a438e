/*
 * Collects orientation changes and passes each state's landscape and videoLand flags to giftView's
 * loading setup.
 */
package com.bralefen.giftnew

import kotlinx.coroutines.flow.collect

suspend fun GiftPanelFragment.collectOrientation() {
    viewModel.orientationState.collect { orientationChangeState ->
        // debug message is built but not logged
        "orientationChangeStateFlow-----$orientationChangeState"
        // Skipped while giftView is null.
        giftView?.setLoading(orientationChangeState.landscape, orientationChangeState.videoLand)
    }
}
