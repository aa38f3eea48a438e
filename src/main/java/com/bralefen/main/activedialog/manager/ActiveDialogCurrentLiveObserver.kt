/*
 * Keeps ActiveDialogPopManager's live info in step with a screen's lifecycle: on resume it
 * registers this relateId, authorId and flags, and on pause it clears them.
 */
package com.bralefen.main.activedialog.manager

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

class ActiveDialogCurrentLiveObserver constructor(
    private val relateId: String,
    private val authorId: String?,
    private val isGame: Boolean,
    private val isProom: Boolean
) : DefaultLifecycleObserver {

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        ActiveDialogPopManager.updateLiveInfo(relateId, authorId, isGame,isProom)
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
        // Clears only if the manager still holds this relateId, so a pause that arrives after
        // another live has resumed does not wipe the newer live's info.
        if (ActiveDialogPopManager.getLiveRelateId() == relateId) {
            ActiveDialogPopManager.updateLiveInfo("", null, false,false)
        }
    }
}
