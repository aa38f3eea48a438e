/*
 * Listens for ACTION_BATTERY_CHANGED broadcasts and turns each one into a percent, a temperature
 * and callbacks on one listener. register stores the listener before registering, and unregister
 * clears it before unregistering. Between these calls, status and health are mapped to low-battery
 * and overheat flags. The latest temperature is stored in the companion object, so it is shared by
 * all instances and readable without one.
 */
package com.bralefen.performance

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import com.engine.logfile.LogManagerLite

class BatteryBroadcastReciver(private val context: Context) : BroadcastReceiver() {

    companion object {

        /**
         * Holds degrees, since the extra is in tenths of a degree. It stays 0 until the first
         * broadcast and becomes -0.1 if the extra is missing.
         */
        private var batteryTemperature: Float = 0f
        fun getBatteryTemperature() = batteryTemperature
    }

    private var listener: BatteryBroadcastReciverListener? = null


    /**
     * Fires only while the temperature is above the threshold. Nothing tells the listener when it
     * drops back.
     */
    private fun checkTemperature(temperature: Int) {
        listener?.run {
            if (temperature > getThreshold()) {
                onTemperatureHigh(temperature)
            }
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // A null intent throws here.
        if (intent!!.action == Intent.ACTION_BATTERY_CHANGED) {
            val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0)
            val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100)
            val temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1)
            batteryTemperature = (temperature / 10f)
            val status =
                    intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN)
            // Uses integer division. For example, level 29 with scale 100 gives 29. Level 45 with
            // scale 50 gives 90.
            val percent = level * 100 / scale
            onBatteryLevel(percent)
            when (status) {
                BatteryManager.BATTERY_STATUS_CHARGING -> {
                    onCharging()
                }

                BatteryManager.BATTERY_STATUS_FULL -> {
                    onFull()
                }

                BatteryManager.BATTERY_STATUS_NOT_CHARGING, BatteryManager.BATTERY_STATUS_DISCHARGING -> {
                    // At 29% while discharging, onLowChanged(true) is called; at 30% no call is
                    // made. The low flag is cleared only by the CHARGING or FULL status.
                    if (percent < 30) {
                        // 电量低于30%
                        onLowBattery()
                    }
                }

                BatteryManager.BATTERY_STATUS_UNKNOWN -> {

                }
            }
            val health =
                    intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN)
            when (health) {
                // 电池正常
                BatteryManager.BATTERY_HEALTH_GOOD -> {
                    onHealthGood()
                }

                // 电池过热
                BatteryManager.BATTERY_HEALTH_OVERHEAT -> {
                    onOverheat()
                }

                else -> {
                }
            }
            // 电池温度过高
            if (health != BatteryManager.BATTERY_HEALTH_OVERHEAT) {
                // Compares the raw tenths value against getThreshold, so 415 means 41.5 degrees.
                checkTemperature(temperature)
            }
            "level=$percent temperature=$temperature batteryStatus=$status batteryHealth=$health".let {
                LogManagerLite.getInstance()
                        .log("BatteryBroadcastReciver", it)
            }
        }
    }


    fun onBatteryLevel(percent: Int) {

    }

    /**
     * 正在充电
     */
    fun onCharging() {
        listener?.onLowChanged(false)
    }

    fun onFull() {
        listener?.onLowChanged(false)
    }

    fun onHealthGood() {
        listener?.onOverheatChanged(false)
    }

    fun onOverheat() {
        listener?.onOverheatChanged(true)
    }

    fun onLowBattery() {
        listener?.onLowChanged(true)
    }

    fun register(listener: BatteryBroadcastReciverListener) {
        this.listener = listener
        // Setting the listener first ensures the broadcast delivered after registration reaches
        // it.
        context.registerReceiver(this, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
    }

    fun unregister() {
        this.listener = null
        try {
            // Errors such as unregistering a receiver that is not registered are caught and only
            // printed.
            context.unregisterReceiver(this)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }
}
