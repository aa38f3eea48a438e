package com.bralefen.comm.im.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Local-time date helpers: today's date as a day key ("yyyyMMdd", for once-a-day limits), and for
 * a time in milliseconds its day ("yyyy-MM-dd"), hour and minute; getDefaultTime is the next whole
 * hour from now.
 */
object TimeUtil {

    fun getTodayDate(): String = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())

    fun getDefaultTime(): Long? {
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        calendar.add(Calendar.HOUR_OF_DAY, 1)
        return calendar.timeInMillis
    }

    fun formatDay(timeMillis: Long): String = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(timeMillis))

    fun getHour(timeMillis: Long): Int = calendarOf(timeMillis).get(Calendar.HOUR_OF_DAY)

    fun getMinute(timeMillis: Long): Int = calendarOf(timeMillis).get(Calendar.MINUTE)

    private fun calendarOf(timeMillis: Long): Calendar =
        Calendar.getInstance().apply { this.timeInMillis = timeMillis }
}
