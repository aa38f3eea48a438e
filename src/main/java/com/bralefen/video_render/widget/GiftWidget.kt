package com.bralefen.video_render.widget

/**
 * The render engine's gift-animation widget. Only its gift type is written so far: the kind of
 * animation a gift plays (BigGiftWrapper picks one of these per gift, LegacyGiftPlaybackTelemetry
 * reports the PNG-list and WebM plays).
 */
class GiftWidget {
    enum class GiftType { Gift_PlayList, Gift_PngList, Gift_VideoH264, Gift_VideoWebm, Gift_PngGroup }
}
