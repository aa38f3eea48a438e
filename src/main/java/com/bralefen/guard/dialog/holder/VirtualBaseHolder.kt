package com.bralefen.guard.dialog.holder

/**
 * Base of the guard panel's holders; holds the count-down format that the guard pendant's timer
 * shows (seconds left as mm:ss, with hours in front from one hour on; nothing left is 00:00); the
 * arena reward panel's settlement countdown shows it too.
 */
abstract class VirtualBaseHolder {
    companion object {
        @JvmStatic
        fun formatLeftTime(leftTime: Long): String {
            val seconds = leftTime.coerceAtLeast(0)
            val h = seconds / 3600
            val m = seconds % 3600 / 60
            val s = seconds % 60
            return if (h > 0) String.format("%02d:%02d:%02d", h, m, s) else String.format("%02d:%02d", m, s)
        }
    }
}
