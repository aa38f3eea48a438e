/*
 * Host recorded with playback events; unknown host codes map to LOCAL.
 */
package com.bralefen.manager.copyright

enum class CopyrightTrackerHost {
    LIVE,
    RTC,
    LOCAL
}
