/*
 * Tracks the room role across widget touches and decides when the position should be saved,
 * restored or reset. Role changes arrive through onRoleChanged. While a touch is active, between
 * onTouchStarted and onTouchFinished, decisions are deferred and flags record what changed. An
 * action that needs a resolved role, arriving while the role is still unresolved, is parked in
 * positionActionWaitingForConfirmedRole. The next resolved role change outside a touch releases
 * it.
 */
package com.bralefen.musicplayer.view

import com.bralefen.musicplayer.api.MusicRoomRoleState

internal class MusicWidgetPositionSession {
    private var currentRole: MusicRoomRoleState = MusicRoomRoleState()
    /**
     * This is the audience flag of the last resolved role. It stays null until one arrives, so a
     * first resolution triggers no action unless one is parked.
     */
    private var lastConfirmedAudience: Boolean? = null
    private var touchStartRole: MusicRoomRoleState? = null
    private var roleChangedDuringTouch = false
    private var audienceBoundaryChangedDuringTouch = false
    private var positionActionWaitingForConfirmedRole = false

    val canRestore: Boolean get() = currentRole.isAudience
    val isCurrentRoleResolved: Boolean get() = currentRole.isRoleResolved
    val isTouchActive: Boolean get() = touchStartRole != null

    fun onTouchStarted() {
        touchStartRole = currentRole
        roleChangedDuringTouch = false
        audienceBoundaryChangedDuringTouch = false
    }

    fun onRoleChanged(newRole: MusicRoomRoleState): MusicWidgetPositionAction {
        if (isTouchActive && newRole != currentRole) {
            roleChangedDuringTouch = true
            val previous = currentRole
            // Only a switch across the audience line forces a position action at touch end; any
            // other role difference just blocks persisting.
            if (newRole.isAudience != previous.isAudience) {
                audienceBoundaryChangedDuringTouch = true
            }
        }
        currentRole = newRole
        if (!newRole.isRoleResolved) {
            return MusicWidgetPositionAction.NONE
        }

        val previousAudienceRole = lastConfirmedAudience
        // Record the confirmed audience flag first; while touching, the position action is
        // left to onTouchFinished.
        lastConfirmedAudience = newRole.isAudience
        if (isTouchActive) {
            return MusicWidgetPositionAction.NONE
        }
        if (positionActionWaitingForConfirmedRole) {
            positionActionWaitingForConfirmedRole = false
            return positionAction(newRole)
        }
        return if (previousAudienceRole != null && previousAudienceRole != newRole.isAudience) {
            positionAction(newRole)
        } else {
            MusicWidgetPositionAction.NONE
        }
    }

    fun onTouchFinished(wasDragged: Boolean, wasCancelled: Boolean): MusicWidgetTouchResult {
        val startRole = touchStartRole ?: return MusicWidgetTouchResult()
        // Saves only a completed drag by an audience member whose role stayed the same for the
        // whole touch.
        val shouldPersist = !wasCancelled &&
            wasDragged &&
            startRole.isAudience &&
            !roleChangedDuringTouch &&
            currentRole == startRole
        val shouldApplyPositionPolicy = positionActionWaitingForConfirmedRole ||
            audienceBoundaryChangedDuringTouch ||
            (roleChangedDuringTouch && !startRole.isRoleResolved)
        // If the role is still unresolved at touch end, the action is parked and NONE is returned
        // now; onRoleChanged emits it once the role resolves.
        val action = if (!currentRole.isRoleResolved && (roleChangedDuringTouch || positionActionWaitingForConfirmedRole)) {
            positionActionWaitingForConfirmedRole = true
            MusicWidgetPositionAction.NONE
        } else if (shouldApplyPositionPolicy) {
            positionActionWaitingForConfirmedRole = false
            positionAction(currentRole)
        } else {
            MusicWidgetPositionAction.NONE
        }
        // Clearing touchStartRole makes isTouchActive false, and the flags are reset so the next
        // touch starts clean.
        touchStartRole = null
        roleChangedDuringTouch = false
        audienceBoundaryChangedDuringTouch = false
        return MusicWidgetTouchResult(shouldPersist, action)
    }

    private fun positionAction(role: MusicRoomRoleState): MusicWidgetPositionAction {
        return if (role.isAudience) {
            MusicWidgetPositionAction.RESTORE_SAVED
        } else {
            MusicWidgetPositionAction.RESET_TO_DEFAULT
        }
    }
}
