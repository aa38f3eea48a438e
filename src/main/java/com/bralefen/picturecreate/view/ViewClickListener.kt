package com.bralefen.picturecreate.view

import android.view.View
import com.bralefen.picturecreate.manager.PhotoItem

/**
 * Told by the cells of the picker's grid: a picture was tapped ([onPhotoClick]), a video was tapped ([onVideoClick]), or
 * a cell's number badge was tapped ([onBadgeClick], the badge is the view).
 */
interface ViewClickListener {
    fun onPhotoClick(view: View, photoItem: PhotoItem)

    fun onVideoClick(view: View, mPhotoItem: PhotoItem)

    fun onBadgeClick(view: View?, mPhotoItem: PhotoItem?)
}
