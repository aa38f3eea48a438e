package com.bralefen.main

/**
 * The camera preview dialogs that tell a [CameraPreviewCallback2] of their action button
 * (CameraPreviewForAudioLivingDialog and its audio-mode form): shown and dismissed like a dialog.
 */
interface ICameraPreviewDialog2 {
    fun show()
    fun dismiss()
}
