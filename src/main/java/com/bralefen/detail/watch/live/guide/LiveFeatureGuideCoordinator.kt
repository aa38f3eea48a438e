package com.bralefen.detail.watch.live.guide

/**
 * Decides which feature guide the live room shows, shows it on the overlay and takes it down.
 *
 * Every new snapshot of the room is checked against the policy; a guide that may show is scheduled
 * after SHOW_DELAY_MS (a later snapshot that no longer allows it cancels it), stays up for
 * SHOW_DURATION_MS, and any gesture on the room, a room change or a snapshot that makes the room
 * ineligible takes it down. What was shown is remembered in the store:
 * - CLEAR_SCREEN shows once (the store keeps the room it showed in) and unlocks the zoom guide;
 * - RESTORE_CLEAR_SCREEN shows when the screen was cleared in the room of the clear-screen guide;
 * - VIDEO_ZOOM shows in a room other than the unlocking one, at most once a day and three times;
 * - MORE_ANCHOR shows from the MORE_ANCHOR_MIN_ROOMS-th room on and opens the more-anchors dialog,
 *   which is closed with the guide unless the user touched it;
 * - LIVE_SWITCH shows in the first room the user ever enters.
 * MORE_ANCHOR, LIVE_SWITCH and RESTORE_CLEAR_SCREEN show at most once per coordinator.
 */
class LiveFeatureGuideCoordinator internal constructor(
    private val store: LiveFeatureGuideStateStore,
    private val policy: LiveFeatureGuidePolicy,
    private val overlay: LiveFeatureGuideOverlay,
    private val scheduler: LiveFeatureGuideScheduler,
    private val dayProvider: LiveFeatureGuideDayProvider,
    private val requestFactory: (LiveFeatureGuideType, LiveFeatureGuideSnapshot) -> LiveFeatureGuideRenderRequest,
    private val moreDialogSource: () -> LiveFeatureGuideDialogHandle?,
) {
    private var snapshot: LiveFeatureGuideSnapshot? = null
    private var pendingType: LiveFeatureGuideType? = null
    private var pending: LiveFeatureGuideCancellable? = null
    private var shownType: LiveFeatureGuideType? = null
    private var shownRoomId: String = ""
    private var hideTask: LiveFeatureGuideCancellable? = null
    private var moreDialog: LiveFeatureGuideDialogHandle? = null
    private val shownOnce = mutableSetOf<LiveFeatureGuideType>()
    private var released = false

    fun onSnapshot(snapshot: LiveFeatureGuideSnapshot) {
        if (released) return
        this.snapshot = snapshot
        countRoomVisit(snapshot)
        if (shownType != null) {
            if (snapshot.roomId != shownRoomId || !policy.isEligible(snapshot)) {
                hideGuide()
            } else {
                return
            }
        }
        val next = nextGuide(snapshot)
        if (next == pendingType) return
        cancelPending()
        if (next != null) {
            pendingType = next
            pending = scheduler.schedule(SHOW_DELAY_MS) { showPending(next) }
        }
    }

    fun onSnapshotCleared() {
        snapshot = null
        cancelPending()
        hideGuide()
    }

    fun onGesture(event: LiveFeatureGuideGestureEvent) {
        when (event) {
            LiveFeatureGuideGestureEvent.SingleTap,
            LiveFeatureGuideGestureEvent.SecondPointerDown -> {
                cancelPending()
                hideGuide()
            }
        }
    }

    fun release() {
        onSnapshotCleared()
        released = true
    }

    fun getShownType(): LiveFeatureGuideType? = shownType

    private fun countRoomVisit(snapshot: LiveFeatureGuideSnapshot) {
        val roomId = snapshot.roomId
        if (roomId.isEmpty() || roomId == store.getLastRoomId()) return
        store.saveLastRoomId(roomId)
        store.saveGuideTimestamp(store.getGuideTimestamp() + 1)
    }

    private fun nextGuide(s: LiveFeatureGuideSnapshot): LiveFeatureGuideType? {
        if (!policy.isEligible(s)) return null
        val day = dayProvider.getDayIndex()
        return when {
            policy.isRestoreClearScreenEligible(s) &&
                store.getLastRoomGuide() == s.roomId &&
                LiveFeatureGuideType.RESTORE_CLEAR_SCREEN !in shownOnce -> LiveFeatureGuideType.RESTORE_CLEAR_SCREEN
            policy.isVideoZoomEligible(s) &&
                store.isZoomUnlocked() &&
                store.getZoomUnlockRoomId() != s.roomId &&
                store.hasZoomQuotaForDay(day) -> LiveFeatureGuideType.VIDEO_ZOOM
            policy.isClearScreenGuideEligible(s) &&
                !store.isLastRoomGuideEmpty() -> LiveFeatureGuideType.CLEAR_SCREEN
            s.distinctLiveRoomCount >= MORE_ANCHOR_MIN_ROOMS &&
                LiveFeatureGuideType.MORE_ANCHOR !in shownOnce -> LiveFeatureGuideType.MORE_ANCHOR
            store.getGuideTimestamp() <= 1L &&
                LiveFeatureGuideType.LIVE_SWITCH !in shownOnce -> LiveFeatureGuideType.LIVE_SWITCH
            else -> null
        }
    }

    private fun showPending(type: LiveFeatureGuideType) {
        pending = null
        pendingType = null
        val s = snapshot ?: return
        // The room may have changed while the guide waited.
        if (released || shownType != null || nextGuide(s) != type) return
        when (type) {
            LiveFeatureGuideType.CLEAR_SCREEN -> {
                store.saveRoomGuide(s.roomId)
                store.unlockZoom(s.roomId)
            }
            LiveFeatureGuideType.VIDEO_ZOOM -> store.consumeZoomQuota(dayProvider.getDayIndex())
            LiveFeatureGuideType.MORE_ANCHOR -> moreDialog = moreDialogSource()
            else -> Unit
        }
        shownOnce.add(type)
        shownType = type
        shownRoomId = s.roomId
        overlay.show(requestFactory(type, s))
        hideTask = scheduler.schedule(SHOW_DURATION_MS) { hideGuide() }
    }

    private fun cancelPending() {
        pending?.cancel()
        pending = null
        pendingType = null
    }

    private fun hideGuide() {
        hideTask?.cancel()
        hideTask = null
        if (shownType != null) {
            overlay.hide()
            shownType = null
            shownRoomId = ""
        }
        moreDialog?.let { dialog ->
            if (dialog.isShowing() && !dialog.isTouched()) {
                dialog.dismiss()
            }
        }
        moreDialog = null
    }

    companion object {
        const val SHOW_DELAY_MS = 1500L
        const val SHOW_DURATION_MS = 5000L
        const val MORE_ANCHOR_MIN_ROOMS = 3
    }
}
