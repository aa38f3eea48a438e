/*
 * Removes the delegate from the controller when the disposable effect that returned this result is
 * disposed.
 */
package com.bralefen.main.feed

import androidx.compose.runtime.DisposableEffectResult

class UISwipeRefreshControllerDisposer(
    private val controller: UISwipeRefreshController,
    private val delegate: UISwipeRefreshControllerDelegate
) : DisposableEffectResult {
    override fun dispose() {
        controller.removeDelegate(delegate)
    }
}
