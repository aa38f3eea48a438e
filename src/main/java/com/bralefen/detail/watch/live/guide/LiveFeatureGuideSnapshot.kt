/*
 * Holds an immutable picture of room, viewer and display state captured at one moment.
 * LiveFeatureGuidePolicy reads only these fields, so a fresh snapshot is needed whenever the state
 * changes.
 */
package com.bralefen.detail.watch.live.guide

data class LiveFeatureGuideSnapshot(
    val roomId: String,
    val isSelected: Boolean,
    val isScrollIdle: Boolean,
    val isContainerVisible: Boolean,
    val isBusinessReady: Boolean,
    val isAnchor: Boolean,
    val isPrivate: Boolean,
    val isMeta: Boolean,
    val isLandscape: Boolean,
    val isFinished: Boolean,
    val isPublicRoom: Boolean,
    val isAudioMode: Boolean,
    val isPk: Boolean,
    val distinctLiveRoomCount: Int,
    val canClearScreen: Boolean,
    val isClearScreen: Boolean,
    val zoomPolicyEnabled: Boolean,
    val zoomMaxScale: Float,
    val videoArea: LiveFeatureGuideArea?,
)
