/*
 * Turns a remaining time in milliseconds into a label and a redraw delay. formatRemaining shows
 * whole days at or above one day, whole hours at or above one hour, and an mm:ss countdown below
 * that. getNextTickDelay and getRefreshDelay use the same thresholds, so the next redraw falls
 * just after the shown value changes.
 */
package com.bralefen.giftnew.manager

object FirstSendGiftDiscountCountdownFormatter {

    private const val ONE_SECOND_MILLIS = 1_000L
    private const val ONE_HOUR_MILLIS = 3_600_000L
    private const val ONE_DAY_MILLIS = 86_400_000L
    private const val SHORT_REFRESH_BUFFER_MILLIS = 200L
    /**
     * 3599 seconds caps the countdown at 59:59, so rounding up never shows 60:00.
     */
    private const val ONE_HOUR_SECONDS = ONE_HOUR_MILLIS / ONE_SECOND_MILLIS - 1

    /**
     * 不足一小时时在到期后补一个缓冲再刷新，否则按下一个天/小时边界刷新。
     */
    fun getRefreshDelay(remainMillis: Long): Long {
        if (remainMillis <= 0L) return SHORT_REFRESH_BUFFER_MILLIS
        // Under an hour this waits until just past expiry instead of ticking; for example, 90_000
        // gives 90_200.
        if (remainMillis < ONE_HOUR_MILLIS) return maxOf(SHORT_REFRESH_BUFFER_MILLIS, remainMillis + SHORT_REFRESH_BUFFER_MILLIS)
        return getNextTickDelay(remainMillis)
    }

    fun getNextTickDelay(remainMillis: Long): Long {
        if (remainMillis <= 0L) return 0L
        if (remainMillis < ONE_HOUR_MILLIS) return ONE_SECOND_MILLIS

        val nextUnitMillis = if (remainMillis >= ONE_DAY_MILLIS) {
            ONE_DAY_MILLIS
        } else {
            ONE_HOUR_MILLIS
        }
        // The remainder within the current unit plus one second crosses the next boundary:
        // 97_200_000 gives 10_801_000, leaving 86_399_000, which shows as 23小时.
        val unitRemain = remainMillis % nextUnitMillis
        return maxOf(SHORT_REFRESH_BUFFER_MILLIS, unitRemain + ONE_SECOND_MILLIS)
    }

    fun formatRemaining(remainMillis: Long): String? {
        if (remainMillis <= 0L) return null
        return when {
            remainMillis >= ONE_DAY_MILLIS -> "${remainMillis / ONE_DAY_MILLIS}天"
            remainMillis >= ONE_HOUR_MILLIS -> "${remainMillis / ONE_HOUR_MILLIS}小时"
            else -> formatCountdown(remainMillis)
        }
    }

    private fun formatCountdown(remainMillis: Long): String {
        var totalSeconds = remainMillis / ONE_SECOND_MILLIS
        // Partial seconds round up, so 1_500 shows as 00:02, and 3_599_500 becomes 3600 before the
        // cap.
        if (remainMillis % ONE_SECOND_MILLIS > 0L) {
            totalSeconds += 1L
        }
        val seconds = minOf(ONE_HOUR_SECONDS, totalSeconds)
        val minutes = seconds / 60L
        val remainSeconds = seconds % 60L
        return "${padTwoDigits(minutes)}:${padTwoDigits(remainSeconds)}"
    }

    private fun padTwoDigits(value: Long): String {
        return if (value < 10L) {
            "0$value"
        } else {
            value.toString()
        }
    }
}
