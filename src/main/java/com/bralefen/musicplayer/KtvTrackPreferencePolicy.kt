package com.bralefen.musicplayer

object KtvTrackPreferencePolicy {
    /** KTV 轨道索引约定：MKV 场景下 0=伴奏/1=原唱。 */
    const val ORIGINAL_TRACK_INDEX = 1
    const val ACCOMPANIMENT_TRACK_INDEX = 0

    /** 默认选择：关闭伴奏。 */
    const val DEFAULT_OPEN_ACCOMPANIMENT = false
    /** 单音轨时使用的固定索引。 */
    const val SINGLE_TRACK_INDEX = 0

    /** 版权上报 mediaType：0=原唱，1=伴唱。 */
    const val COPYRIGHT_MEDIA_TYPE_ORIGINAL = 0
    const val COPYRIGHT_MEDIA_TYPE_ACCOMPANIMENT = 1

    /** 音轨切换成功码。 */
    const val SWITCH_SUCCESS = 0

    enum class PlaybackFileType {
        MP3,
        MKV,
        UNKNOWN
    }

    /**
     * 一次音轨选择的结果快照：
     * - trackIndex：应选择的音轨索引
     * - copyrightMediaType：版权相关 mediaType（0/1）
     * - reportedAudioTrackCount：用于上报的音轨数量
     */
    data class PlaybackTrackSelection(
        val trackIndex: Int,
        val openAccompaniment: Boolean,
        val copyrightMediaType: Int,
        val reportedAudioTrackCount: Int
    )

    /**
     * 判断播放源文件类型：
     * - 先按路径（去掉查询串与片段后的文件名）扩展名识别 mp3 / mkv
     * - 否则按声明的类型是否含 mkv / mp3 识别
     * - UNKNOWN：无法识别
     */
    fun resolvePlaybackFileType(
        playPath: String,
        declaredFileType: String?
    ): PlaybackFileType {
        /**
         * Strips the query and fragment, then the directory part, then keeps the text after the
         * last dot. For example, "dir/Song.MKV?t=1" becomes "mkv", and a name with no dot becomes
         * an empty extension.
         */
        val normalizedPath = playPath
            .substringBefore('?')
            .substringBefore('#')
            .substringAfterLast('/')
            .substringAfterLast('\\')
            .substringAfterLast('.', "")
            .lowercase()

        if (normalizedPath == "mp3") return PlaybackFileType.MP3
        if (normalizedPath == "mkv") return PlaybackFileType.MKV

        /**
         * A null declared type becomes empty and so gives UNKNOWN. "mkv" is checked first, so a
         * declared type containing both strings resolves to MKV.
         */
        val declared = declaredFileType.orEmpty().lowercase()
        return when {
            declared.contains("mkv") -> PlaybackFileType.MKV
            declared.contains("mp3") -> PlaybackFileType.MP3
            else -> PlaybackFileType.UNKNOWN
        }
    }

    /**
     * 给定播放文件类型和音轨数量，决定是否拦截音轨切换：
     * - MP3 总是拦截
     * - MKV：音轨数不超过 1 时拦截
     * - UNKNOWN：恰好单音轨时拦截
     */
    fun shouldBlockSwitch(
        fileType: PlaybackFileType,
        audioTrackCount: Int
    ): Boolean {
        return when (fileType) {
            PlaybackFileType.MP3 -> true
            // An MKV with zero reported tracks is blocked. An UNKNOWN source with zero tracks is
            // not blocked, because only a count of exactly 1 blocks it.
            PlaybackFileType.MKV -> audioTrackCount <= 1
            PlaybackFileType.UNKNOWN -> audioTrackCount == 1
        }
    }

    /**
     * true gives index 0 (accompaniment) and false gives index 1 (original).
     */
    fun trackIndexForPreference(openAccompaniment: Boolean): Int {
        return if (openAccompaniment) ACCOMPANIMENT_TRACK_INDEX else ORIGINAL_TRACK_INDEX
    }

    /**
     * 伴奏音轨索引为 0（ACCOMPANIMENT_TRACK_INDEX），原唱音轨索引为 1（ORIGINAL_TRACK_INDEX）。
     */
    fun isAccompanimentTrack(trackIndex: Int?): Boolean {
        return trackIndex == ACCOMPANIMENT_TRACK_INDEX
    }

    /**
     * 根据播放文件类型与用户意图，返回应执行的音轨选择快照。
     * - [preferredOpenAccompaniment]：用户意图（true=伴唱，false=原唱）
     * - MP3：强制关闭伴唱，上报单音轨（1）
     * - MKV / UNKNOWN：按意图映射音轨，上报多音轨（2）
     */
    fun playbackSelection(fileType: PlaybackFileType, preferredOpenAccompaniment: Boolean): PlaybackTrackSelection {
        return when (fileType) {
            PlaybackFileType.MP3 -> PlaybackTrackSelection(
                trackIndex = SINGLE_TRACK_INDEX,
                openAccompaniment = false,
                copyrightMediaType = COPYRIGHT_MEDIA_TYPE_ORIGINAL,
                reportedAudioTrackCount = 1
            )
            PlaybackFileType.MKV,
            PlaybackFileType.UNKNOWN -> {
                // For example, a preference of true gives index 0, media type 1 and a reported
                // count of 2, whatever the file's real track count.
                val trackIndex = trackIndexForPreference(preferredOpenAccompaniment)
                PlaybackTrackSelection(
                    trackIndex = trackIndex,
                    openAccompaniment = preferredOpenAccompaniment,
                    copyrightMediaType = copyrightMediaType(trackIndex),
                    reportedAudioTrackCount = 2
                )
            }
        }
    }

    /**
     * Any index other than 0, including out-of-range ones, is reported as original (0).
     */
    fun copyrightMediaType(trackIndex: Int): Int {
        return if (trackIndex == ACCOMPANIMENT_TRACK_INDEX) {
            COPYRIGHT_MEDIA_TYPE_ACCOMPANIMENT
        } else {
            COPYRIGHT_MEDIA_TYPE_ORIGINAL
        }
    }

    fun preferenceAfterSwitchResult(
        currentOpenAccompaniment: Boolean,
        targetTrackIndex: Int,
        switchResult: Int
    ): Boolean {
        // On the success code, the preference follows the target index (target 0 gives true). Any
        // other code keeps the current preference.
        return if (switchResult == SWITCH_SUCCESS) {
            isAccompanimentTrack(targetTrackIndex)
        } else {
            currentOpenAccompaniment
        }
    }

    fun preferenceAfterActualTrackChanged(
        currentOpenAccompaniment: Boolean,
        actualTrackIndex: Int
    ): Boolean {
        // Returns the current preference unchanged; actualTrackIndex does not affect the result.
        return currentOpenAccompaniment
    }

    fun displayAfterActualTrackChanged(
        fileType: PlaybackFileType,
        currentOpenAccompaniment: Boolean,
        actualTrackIndex: Int
    ): Boolean {
        return when (fileType) {
            PlaybackFileType.MP3 -> false
            // For MKV, an index other than 0 or 1 keeps the current display state. For UNKNOWN,
            // the same index gives false.
            PlaybackFileType.MKV -> when (actualTrackIndex) {
                ACCOMPANIMENT_TRACK_INDEX -> true
                ORIGINAL_TRACK_INDEX -> false
                else -> currentOpenAccompaniment
            }
            PlaybackFileType.UNKNOWN -> isAccompanimentTrack(actualTrackIndex)
        }
    }

    /**
     * MP3 is always labelled original, whatever index is passed.
     */
    fun trackName(fileType: PlaybackFileType, index: Int): String {
        return when (fileType) {
            PlaybackFileType.MP3 -> "原唱"
            PlaybackFileType.MKV,
            PlaybackFileType.UNKNOWN -> when (index) {
                ACCOMPANIMENT_TRACK_INDEX -> "伴奏"
                ORIGINAL_TRACK_INDEX -> "原唱"
                else -> "未知音轨"
            }
        }
    }
}
