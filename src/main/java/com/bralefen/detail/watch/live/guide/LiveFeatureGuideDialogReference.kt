package com.bralefen.detail.watch.live.guide

/**
 * Holds the one dialog instance of a kind that the live room opens for the guide. getOrCreate makes
 * it once (and hands a new instance to onCreated); release forgets it, but only when it is the
 * instance held, so a late dismiss of an old dialog does not drop a newer one.
 */
class LiveFeatureGuideDialogReference<T : Any>(
    private val onCreated: ((T) -> Unit)? = null,
) {
    private var dialog: T? = null

    fun getDialog(): T? = dialog

    fun getOrCreate(factory: () -> T): T {
        dialog?.let { return it }
        val created = factory()
        dialog = created
        onCreated?.invoke(created)
        return created
    }

    fun release(dialog: T) {
        if (this.dialog === dialog) {
            this.dialog = null
        }
    }
}
