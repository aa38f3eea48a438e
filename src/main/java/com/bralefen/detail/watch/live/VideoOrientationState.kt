/*
 * Bundles the inputs that decide a video's orientation and sizing: whether the video and the
 * screen are landscape, the video size, the main container size and whether a composite PK is
 * active. Equality and hashing cover all five fields, so a state flow or a distinct filter treats
 * two instances with equal values as one state.
 */
package com.bralefen.detail.watch.live

import android.util.Size

class VideoOrientationState(
    val isVideoLand: Boolean,
    val isScreenLand: Boolean,
    val size: Size,
    val mainContainerSize: Size,
    val isCompositePkActive: Boolean,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is VideoOrientationState) return false

        if (isVideoLand != other.isVideoLand) return false
        if (isScreenLand != other.isScreenLand) return false
        if (size != other.size) return false
        if (mainContainerSize != other.mainContainerSize) return false
        if (isCompositePkActive != other.isCompositePkActive) return false

        return true
    }

    /**
     * Combines the five field hashes in declaration order with the multiply-by-31 scheme. States
     * that are equal always hash alike because equals compares the same five fields.
     */
    override fun hashCode(): Int {
        var result = isVideoLand.hashCode()
        result = 31 * result + isScreenLand.hashCode()
        result = 31 * result + size.hashCode()
        result = 31 * result + mainContainerSize.hashCode()
        result = 31 * result + isCompositePkActive.hashCode()
        return result
    }

    override fun toString(): String {
        return "VideoOrientationState(isVideoLand=$isVideoLand, isScreenLand=$isScreenLand, size=$size, mainContainerSize=$mainContainerSize, isCompositePkActive=$isCompositePkActive)"
    }
}
