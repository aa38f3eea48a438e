package com.bralefen.dynamicpublish

import com.bralefen.picturecreate.manager.PhotoItem

/**
 * Told by the picker's strip of selected items (a parent fragment or the activity implements it):
 * the selection changed, an item was removed from it, or the user is done picking. The picker
 * also takes [onRefreshRequested] (redraw its pages' badges), which the strip never calls.
 */
interface SelectedListener {
    fun onSelectionChanged()

    fun onRefreshRequested()

    fun onPhotoDecreased(photoItem: PhotoItem)

    fun onComplete()
}
