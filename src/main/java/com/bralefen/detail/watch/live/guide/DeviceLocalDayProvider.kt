/*
 * Maps the device's local date to one integer per day, which increases across year boundaries
 * because day of year always stays below 1000.
 */
package com.bralefen.detail.watch.live.guide

import java.util.Calendar

object DeviceLocalDayProvider : LiveFeatureGuideDayProvider {
    override fun getDayIndex(): Int {
        val calendar = Calendar.getInstance()
        return calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR)
    }
}
