/*
 * Data-free singleton case of SealedLiveLayoutState, compared by identity.
 */
package com.bralefen.detail.watch.live.syncbiz

object NO_LAYOUT : SealedLiveLayoutState()
