package com.bralefen.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioDeviceInfo
import android.media.AudioManager
import androidx.core.content.ContextCompat

/**
 * Follows headset plugs: listens to the system's wired-headset and Bluetooth audio broadcasts and,
 * on each, tells the listener the route that AudioManager's outputs give and whether a headset is
 * connected. Registered when created; release() stops listening.
 */
class HeadSetManager(private val context: Context) {

    fun interface AudioRouteListener {
        fun onAudioRouteChanged(route: AudioRoute, isPlug: Boolean)
    }

    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager?
    private var listener: AudioRouteListener? = null
    private var lastRoute: AudioRoute? = null
    private var registered = false

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            notifyRoute()
        }
    }

    init {
        val filter = IntentFilter().apply {
            addAction(AudioManager.ACTION_HEADSET_PLUG)
            addAction(ACTION_A2DP_CONNECTION_STATE_CHANGED)
            addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)
        }
        ContextCompat.registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_EXPORTED)
        registered = true
    }

    /** The listener hears the current route at once and then every change of it. */
    fun setAudioRouteListener(listener: AudioRouteListener?) {
        this.listener = listener
        lastRoute = null
        notifyRoute()
    }

    fun release() {
        listener = null
        if (registered) {
            registered = false
            try {
                context.unregisterReceiver(receiver)
            } catch (e: IllegalArgumentException) {
                // already unregistered
            }
        }
    }

    private fun notifyRoute() {
        val route = currentRoute()
        if (route == lastRoute) return
        lastRoute = route
        listener?.onAudioRouteChanged(route, route != AudioRoute.SPEAKER)
    }

    private fun currentRoute(): AudioRoute {
        val devices = audioManager?.getDevices(AudioManager.GET_DEVICES_OUTPUTS) ?: return AudioRoute.SPEAKER
        var route = AudioRoute.SPEAKER
        for (device in devices) {
            when (device.type) {
                AudioDeviceInfo.TYPE_WIRED_HEADSET, AudioDeviceInfo.TYPE_WIRED_HEADPHONES,
                AudioDeviceInfo.TYPE_USB_HEADSET -> return AudioRoute.WIRED_HEADSET
                AudioDeviceInfo.TYPE_BLUETOOTH_A2DP, AudioDeviceInfo.TYPE_BLUETOOTH_SCO -> route = AudioRoute.BLUETOOTH
            }
        }
        return route
    }

    private companion object {
        const val ACTION_A2DP_CONNECTION_STATE_CHANGED =
            "android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED"
    }
}
