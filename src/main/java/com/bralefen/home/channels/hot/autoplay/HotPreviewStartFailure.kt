/*
 * Lists the ways a hot preview can fail to start, five for video and five matching ones for live,
 * each with a reason code equal to its lowercased name.
 */
package com.bralefen.home.channels.hot.autoplay

/**
 * The reason code is a fixed string, so renaming a constant leaves its code unchanged.
 */
enum class HotPreviewStartFailure(val reasonCode: String) {
    VIDEO_CONTAINER_PROVIDER_EXCEPTION("video_container_provider_exception"),
    VIDEO_CONTAINER_UNAVAILABLE("video_container_unavailable"),
    VIDEO_PLAYER_POOL_EXCEPTION("video_player_pool_exception"),
    VIDEO_PLAYER_POOL_UNAVAILABLE("video_player_pool_unavailable"),
    VIDEO_PLAYER_START_EXCEPTION("video_player_start_exception"),
    LIVE_CONTAINER_PROVIDER_EXCEPTION("live_container_provider_exception"),
    LIVE_CONTAINER_UNAVAILABLE("live_container_unavailable"),
    LIVE_PLAYER_POOL_EXCEPTION("live_player_pool_exception"),
    LIVE_PLAYER_POOL_UNAVAILABLE("live_player_pool_unavailable"),
    LIVE_PLAYER_START_EXCEPTION("live_player_start_exception")
}
