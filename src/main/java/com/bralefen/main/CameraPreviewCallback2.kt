/*
 * Callback that the preview dialogs call when their action view is clicked.
 */
package com.bralefen.main

interface CameraPreviewCallback2 {
    fun onAction()
}
