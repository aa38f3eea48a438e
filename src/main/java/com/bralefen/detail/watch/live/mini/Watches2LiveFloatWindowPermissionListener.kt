/*
 * Callbacks for the overlay check: confirmed, already granted, or cancelled.
 */
package com.bralefen.detail.watch.live.mini

interface Watches2LiveFloatWindowPermissionListener {
    fun onConfirm()
    fun onAlreadyGranted()
    fun onCancel()
}
