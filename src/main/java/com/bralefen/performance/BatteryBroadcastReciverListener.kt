/*
 * Callbacks for the battery receiver. getThreshold is compared against raw temperature in tenths
 * of a degree.
 */
package com.bralefen.performance

interface BatteryBroadcastReciverListener {
    fun onOverheatChanged(isOverHeat: Boolean)
    fun onTemperatureHigh(temperature: Int)
    //电池电量低
    fun onLowChanged(isLowBattery: Boolean)
    fun getThreshold(): Int
}
