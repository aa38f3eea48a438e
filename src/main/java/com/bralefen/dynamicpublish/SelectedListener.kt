package com.bralefen.dynamicpublish

import com.bralefen.picturecreate.manager.PhotoItem

/**
 * Told by the picker's strip of selected items (a parent fragment or the activity implements it):
 * the selection changed, an item was removed from it, or the user is done picking.
 */
interface SelectedListener {
    fun onSelectionChanged()

    fun onPhotoDecreased(photoItem: PhotoItem)

    fun onComplete()
}
