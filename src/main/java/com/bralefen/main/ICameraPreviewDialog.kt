package com.bralefen.main

import android.content.DialogInterface

/**
 * A camera preview shown before linking (written for the build from the party room's link view
 * model and its callbacks): shown and dismissed like a dialog, paused and resumed with the screen,
 * and telling its callback which mode the user chose.
 */
interface ICameraPreviewDialog {
    fun show()
    fun dismiss()
    fun onPause()
    fun onResume()
    fun setOnDismissListener(listener: DialogInterface.OnDismissListener?)
    fun setCameraPreviewCallback(callback: CameraPreviewCallback?)
}
