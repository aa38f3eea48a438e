package com.bralefen.picturecreate

import com.bralefen.picturecreate.manager.PhotoItem

/**
 * Picked items held apart from the picker's own selection ([PhotoSelectManager]). The picker asks
 * it on back: while it holds items, the picker drops its selection and closes without publishing.
 * Nothing in the tree hands it items, so it holds none.
 */
object SelectedPhotoItemsManager {
    private val items = ArrayList<PhotoItem>()

    @JvmStatic
    fun hasSelectedItems(): Boolean = items.isNotEmpty()
}
