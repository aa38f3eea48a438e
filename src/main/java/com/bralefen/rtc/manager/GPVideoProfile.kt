package com.bralefen.rtc.manager

/**
 * Size, frame rate and bitrate (Kbps) of an RTC video profile number, as the engines' legacy
 * profile table defines them (landscape sizes; swapWidthAndHeight gives the portrait size). A
 * number not in the table gives the default profile, 360P (30).
 */
data class GPVideoProfile(
    val width: Int,
    val height: Int,
    val frameRate: Int,
    val bitrate: Int
) {
    companion object {
        const val DEFAULT_PROFILE = 30

        private val PROFILES: Map<Int, GPVideoProfile> = mapOf(
            0 to GPVideoProfile(160, 120, 15, 65),
            2 to GPVideoProfile(120, 120, 15, 50),
            10 to GPVideoProfile(320, 180, 15, 140),
            12 to GPVideoProfile(180, 180, 15, 100),
            13 to GPVideoProfile(240, 180, 15, 120),
            20 to GPVideoProfile(320, 240, 15, 200),
            22 to GPVideoProfile(240, 240, 15, 140),
            23 to GPVideoProfile(424, 240, 15, 220),
            30 to GPVideoProfile(640, 360, 15, 400),
            32 to GPVideoProfile(360, 360, 15, 260),
            33 to GPVideoProfile(640, 360, 30, 600),
            35 to GPVideoProfile(360, 360, 30, 400),
            36 to GPVideoProfile(480, 360, 15, 320),
            37 to GPVideoProfile(480, 360, 30, 490),
            38 to GPVideoProfile(640, 360, 15, 800),
            39 to GPVideoProfile(640, 360, 24, 800),
            100 to GPVideoProfile(640, 360, 24, 1000),
            40 to GPVideoProfile(640, 480, 15, 500),
            42 to GPVideoProfile(480, 480, 15, 400),
            43 to GPVideoProfile(640, 480, 30, 750),
            45 to GPVideoProfile(480, 480, 30, 600),
            47 to GPVideoProfile(848, 480, 15, 610),
            48 to GPVideoProfile(848, 480, 30, 930),
            49 to GPVideoProfile(640, 480, 10, 400),
            50 to GPVideoProfile(1280, 720, 15, 1130),
            52 to GPVideoProfile(1280, 720, 30, 1710),
            54 to GPVideoProfile(960, 720, 15, 910),
            55 to GPVideoProfile(960, 720, 30, 1380),
            60 to GPVideoProfile(1920, 1080, 15, 2080),
            62 to GPVideoProfile(1920, 1080, 30, 3150),
            64 to GPVideoProfile(1920, 1080, 60, 4780)
        )

        @JvmStatic
        fun forProfile(profile: Int, swapWidthAndHeight: Boolean): GPVideoProfile {
            val base = PROFILES[profile] ?: PROFILES.getValue(DEFAULT_PROFILE)
            return if (swapWidthAndHeight) base.copy(width = base.height, height = base.width) else base
        }
    }
}
