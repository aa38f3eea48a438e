/*
 * Asks the shared preload state machine instance to trigger loading.
 */
package com.bralefen.virtualpreload

import com.bralefen.virtualpreload.preload.VirtualPreLoadStateMachine

class PrepareRequestTriggerLoad {
    suspend operator fun invoke() {
        VirtualPreLoadStateMachine.getInstance().triggerLoad()
    }
}
