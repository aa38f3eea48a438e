package com.bralefen.detail.backpack

import android.app.Activity
import java.lang.ref.WeakReference

/**
 * Closes the backpack screens that are open, e.g. when the live room they were opened from
 * finishes. A backpack screen registers itself when it opens; screens are held weakly, so one that
 * is gone is simply dropped.
 */
object BackpackActivityCloseManager {

    private val screens = mutableListOf<WeakReference<Activity>>()

    @JvmStatic
    @Synchronized
    fun register(activity: Activity) {
        screens.removeAll { it.get() == null || it.get() === activity }
        screens.add(WeakReference(activity))
    }

    /** Finishes every registered backpack screen that is still open and forgets them all. */
    @JvmStatic
    @Synchronized
    fun close() {
        screens.mapNotNull { it.get() }.filter { !it.isFinishing }.forEach { it.finish() }
        screens.clear()
    }
}
