package com.bralefen.picturecreate

import com.bralefen.picturecreate.bean.SongItem
import com.bralefen.picturecreate.manager.PhotoBucket
import com.bralefen.picturecreate.manager.PhotoItem
import java.util.concurrent.atomic.AtomicInteger

/**
 * The picker's current selection, shared by the pick, preview, selected-strip and effect screens.
 * Items are kept by [PhotoItem.imageId] in selection order, each numbered from 1
 * ([PhotoItem.selectedIndex]). Selecting an item that has no private copy yet starts one
 * ([PhotoItem.getCopyFile]); the manager is busy until every copy has arrived. The song chosen
 * on the effect screen is kept with the selection and cleared with it.
 */
class PhotoSelectManager private constructor() {

    /** Told of every selected item whose number went down because an earlier one left. */
    interface OnPhotoItemSelectedIndexDecrease {
        fun onSelectedIndexDecrease(photoItem: PhotoItem)
    }

    private val selected = LinkedHashMap<String, PhotoItem>()
    private var selectedSong: SongItem? = null
    private var buckets: List<PhotoBucket> = emptyList()
    private val pendingCopies = AtomicInteger()
    private var listener: OnPhotoItemSelectedIndexDecrease? = null

    fun getSelectedMap(): LinkedHashMap<String, PhotoItem> = selected

    fun getSelectedItems(): ArrayList<PhotoItem> = ArrayList(selected.values)

    fun getSelectedCount(): Int = selected.size

    fun isEmpty(): Boolean = selected.isEmpty()

    fun isSelected(item: PhotoItem?): Boolean = item != null && selected.containsKey(item.imageId)

    /** The item's number in the selection, 0 when it is not selected. */
    fun getSelectedIndex(item: PhotoItem?): Int =
        item?.let { selected[it.imageId]?.selectedIndex } ?: 0

    /** Adds the item at the end of the selection and returns its number (its current one if it is already in). */
    fun select(item: PhotoItem?): Int {
        if (item == null) return 0
        selected[item.imageId]?.let { return it.selectedIndex }
        selected[item.imageId] = item
        item.selectedIndex = selected.size
        if (item.copyPath == null) {
            pendingCopies.incrementAndGet()
            item.getCopyFile { pendingCopies.decrementAndGet() }
        }
        return item.selectedIndex
    }

    /** Removes the item and closes the gap in the numbering, telling [listener] of each renumbered item. */
    fun unselect(item: PhotoItem?, listener: OnPhotoItemSelectedIndexDecrease?) {
        if (item == null) return
        val removed = selected.remove(item.imageId) ?: return
        val removedIndex = removed.selectedIndex
        removed.selectedIndex = 0
        item.selectedIndex = 0
        for (other in selected.values) {
            if (other.selectedIndex > removedIndex) {
                other.selectedIndex--
                listener?.onSelectedIndexDecrease(other)
            }
        }
    }

    /** Selects every item of [items] that is not selected yet, in list order (pending items brought back to the picker). */
    fun addItems(items: List<PhotoItem>) {
        for (item in items) select(item)
    }

    /** Takes the order of [items] as the new selection order (after the strip was rearranged), numbering from 1. */
    fun updateSelected(items: List<PhotoItem>) {
        selected.clear()
        items.forEachIndexed { index, item ->
            item.selectedIndex = index + 1
            selected[item.imageId] = item
        }
    }

    /** The picker's listener for renumbered items; the picker drops it (null) when it closes. */
    fun setListener(listener: OnPhotoItemSelectedIndexDecrease?) {
        this.listener = listener
    }

    fun setSelectedSong(item: SongItem?) {
        selectedSong = item
    }

    fun getSavedSong(): SongItem? = selectedSong

    /** Keeps the gallery's buckets, as the picker last read them, for lookup by id. */
    fun setBuckets(list: List<PhotoBucket>) {
        buckets = ArrayList(list)
    }

    /** The bucket with [bucketId], or null when none has it. */
    fun getBucket(bucketId: String?): PhotoBucket? = buckets.firstOrNull { it.bucketId == bucketId }

    /** True while private copies of selected items are still being made. */
    fun isBusy(): Boolean = pendingCopies.get() > 0

    fun clear() {
        for (item in selected.values) item.selectedIndex = 0
        selected.clear()
        selectedSong = null
    }

    companion object {
        private val shared by lazy { PhotoSelectManager() }

        @JvmStatic
        fun getInstance(): PhotoSelectManager = shared
    }
}
