package com.bralefen.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * The broadcast that asks the screens holding the camera to let it go before another one (the
 * 1v1 call-out) opens it; [from] names who asks.
 */
class CloseCameraActivityBroadCastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
    }

    companion object {
        const val ACTION = "com.bralefen.action.CLOSE_CAMERA_ACTIVITY"

        @JvmStatic
        fun sendCloseBroadcast(context: Context, from: String) {
            context.sendBroadcast(Intent(ACTION).setPackage(context.packageName).putExtra("from", from))
        }
    }
}
