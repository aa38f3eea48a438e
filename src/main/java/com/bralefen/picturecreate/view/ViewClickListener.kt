package com.bralefen.picturecreate.view

import android.view.View
import com.bralefen.picturecreate.manager.PhotoItem

/**
 * Told by the cells of the picker's grid: a picture was tapped ([a]), a video was tapped ([b]), or
 * a cell's number badge was tapped ([c], the badge is the view).
 */
interface ViewClickListener {
    fun a(view: View, photoItem: PhotoItem)

    fun b(view: View, mPhotoItem: PhotoItem)

    fun c(view: View?, mPhotoItem: PhotoItem?)
}
