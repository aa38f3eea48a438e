package com.bralefen.rtc

/**
 * Registered through IRtcEngine.setMusicListener. songId is non-null in every callback, and
 * position and total are in milliseconds.
 */
interface IRtcMusicListener {
    /**
     * 播放状态变化回调
     * @param songId 歌曲ID
     * @param state 播放状态
     * @param errorCode 错误码
     */
    fun onMusicStateChanged(songId: String, state: Int, errorCode: Int)

    /**
     * 播放位置变化回调
     * @param songId 歌曲ID
     * @param position 当前位置(ms)
     * @param total 总时长(ms)
     */
    fun onMusicPositionChanged(songId: String, position: Long, total: Long)

    /**
     * 音轨切换回调
     * @param songId 歌曲ID
     * @param trackIndex 当前音轨索引
     * @param totalTracks 总音轨数
     */
    fun onAudioTrackChanged(songId: String, trackIndex: Int, totalTracks: Int)

    /**
     * 播放完成回调
     * @param songId 歌曲ID
     */
    fun onMusicPlayCompleted(songId: String)
}
