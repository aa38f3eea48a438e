/*
 * Decides whether feature guides may be shown for a live room by reading one
 * LiveFeatureGuideSnapshot. isEligible is the shared gate, and the clear-screen, restore and zoom
 * checks each add their own conditions on top of it.
 */
package com.bralefen.detail.watch.live.guide

class LiveFeatureGuidePolicy {
    /**
     * Passes only for a selected, scroll-idle, visible, ready, non-empty room where the viewer is
     * not the anchor and none of the private, meta, landscape, finished, public, audio or PK modes
     * is set.
     */
    fun isEligible(snapshot: LiveFeatureGuideSnapshot): Boolean {
        return snapshot.roomId.isNotEmpty() &&
            snapshot.isSelected &&
            snapshot.isScrollIdle &&
            snapshot.isContainerVisible &&
            snapshot.isBusinessReady &&
            !snapshot.isAnchor &&
            !snapshot.isPrivate &&
            !snapshot.isMeta &&
            !snapshot.isLandscape &&
            !snapshot.isFinished &&
            !snapshot.isPublicRoom &&
            !snapshot.isAudioMode &&
            !snapshot.isPk
    }

    fun isClearScreenGuideEligible(snapshot: LiveFeatureGuideSnapshot): Boolean {
        return isEligible(snapshot) &&
            snapshot.canClearScreen &&
            !snapshot.isClearScreen
    }

    fun isRestoreClearScreenEligible(snapshot: LiveFeatureGuideSnapshot): Boolean {
        return isEligible(snapshot) && snapshot.isClearScreen
    }

    /**
     * A maximum scale of exactly 1f fails, so zoom must be able to enlarge. A null video area
     * makes the safe-call comparison false and blocks the guide.
     */
    fun isVideoZoomEligible(snapshot: LiveFeatureGuideSnapshot): Boolean {
        return isEligible(snapshot) &&
            !snapshot.isClearScreen &&
            snapshot.zoomPolicyEnabled &&
            snapshot.zoomMaxScale > 1f &&
            snapshot.videoArea?.isNonEmpty() == true
    }
}
