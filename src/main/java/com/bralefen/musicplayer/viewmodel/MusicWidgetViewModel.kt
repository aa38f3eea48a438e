/*
 * Drives a music widget's button list, lyrics panel, playback clock and lyric loading from role,
 * playlist, now-playing and request-entry flows supplied by the caller. Role updates feed private
 * flags, and any flag change rebuilds the button list through config. Lyrics load on the IO
 * dispatcher through cache, download with retries, read and parse. Each stage is re-checked
 * against a request identity and the current song, so a result for a song that is no longer active
 * is dropped rather than shown. currentLineIndex is derived from the latest accepted playback time
 * and the parsed lyrics.
 */
package com.bralefen.musicplayer.viewmodel

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.engine.logfile.logMessage
import com.bralefen.musicplayer.MusicHelper
import com.bralefen.musicplayer.api.MusicAudienceRequestEntryState
import com.bralefen.musicplayer.api.MusicRequestState
import com.bralefen.musicplayer.api.MusicRoomRoleState
import com.bralefen.musicplayer.bean.LrcParser
import com.bralefen.musicplayer.bean.LyricLine
import com.bralefen.musicplayer.bean.LyricWord
import com.bralefen.musicplayer.bean.MusicIcon
import com.bralefen.musicplayer.bean.PlayListBean
import com.bralefen.musicplayer.bean.PlaySongingBean
import com.bralefen.musicplayer.bean.config
import com.bralefen.musicplayer.fragment.MusicFixedLyricsRuntimeState
import com.bralefen.network.HttpError
import com.bralefen.network.Request.FileRequestListener
import com.bralefen.ppio.PreDownloadFileRequest
import java.io.File
import kotlin.math.abs
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MusicWidgetViewModel(
    private val musicRoleFlow: Flow<MusicRoomRoleState>,
    private val externalSongPlayListFlow: StateFlow<PlayListBean?>,
    private val externalSongingFlow: StateFlow<PlaySongingBean?>,
    val musicRequestStateFlow: StateFlow<MusicRequestState>,
    private val musicAudienceRequestEntryStateFlow: StateFlow<MusicAudienceRequestEntryState>,
    private val currentUserId: String,
    private val isProom: Boolean,
    application: Application,
    private val fixedLyricsRuntimeStateFlow: StateFlow<MusicFixedLyricsRuntimeState> =
        MutableStateFlow(MusicFixedLyricsRuntimeState()),
    private val lyricIoDispatcher: CoroutineDispatcher = Dispatchers.IO,
) : AndroidViewModel(application) {
    /**
     * Holds the application context rather than an activity context, so keeping it for the
     * ViewModel's lifetime does not pin a screen; it is used only for lyric file paths, existence
     * checks and reads.
     */
    @SuppressLint("StaticFieldLeak")
    private val musicStorageContext: Context = application.applicationContext

    /**
     * Public playback fields that callers may write; resetPlaybackState zeroes mPositionMs and
     * mTotalDuration.
     */
    var mPositionMs: Long = 0
    var mTotalDuration: Long = 0
    var mPlayMode: String = ""

    var oldSongId: String = ""

    var oldPlayUid: String = ""
    val songPlayListFlow: StateFlow<PlayListBean?> = externalSongPlayListFlow

    val songingFlow: StateFlow<PlaySongingBean?> = externalSongingFlow

    /**
     * Issues the identity each lyric request carries; invalidating it makes every in-flight stage
     * fail checkLyricIdentity.
     */
    private val lyricRequestTracker = LyricRequestIdentityTracker()

    /**
     * Last generation:stage pair logged as discarded, so repeated discards at the same stage log
     * once; cleared whenever a new request starts or lyrics are reset.
     */
    @Volatile
    private var lastDiscardLogKey = ""

    private val _weightList = MutableStateFlow<List<MusicIcon>>(emptyList())
    val weightList: StateFlow<List<MusicIcon>> = _weightList.asStateFlow()
    private fun updateWeightList(list: List<MusicIcon>) {
        _weightList.update { list }
    }

    private val _isHostRole = MutableStateFlow(true)
    val isHostRole: StateFlow<Boolean> = _isHostRole.asStateFlow()
    fun updateHostRole(hostRole: Boolean) {
        _isHostRole.update { hostRole }
    }

    private val _isZhubo = MutableStateFlow(true)
    val isZhubo: StateFlow<Boolean> = _isZhubo.asStateFlow()
    fun updateIsZhubo(isZhubo: Boolean) {
        _isZhubo.update { isZhubo }
    }

    private val _isAudience = MutableStateFlow(false)
    /**
     * Set only from musicRoleFlow in init; it has no public updater.
     */
    private val isAudience: StateFlow<Boolean> = _isAudience.asStateFlow()

    private val _isPlayingAsMe = MutableStateFlow(false)
    val isPlayingAsMe: StateFlow<Boolean> = _isPlayingAsMe.asStateFlow()
    fun updatePlayingAsMe(playingAsMe: Boolean) {
        if (_isPlayingAsMe.value != playingAsMe) {
            _isPlayingAsMe.update { playingAsMe }
        }
    }

    private val _openWidget = MutableStateFlow(false)
    val openWidget: StateFlow<Boolean> = _openWidget.asStateFlow()
    fun updateOpenWidget(open: Boolean) {
        _openWidget.update { open }
    }

    private val _openCi = MutableStateFlow(false)
    val openCi: StateFlow<Boolean> = _openCi.asStateFlow()
    fun updateOpenCi(open: Boolean) {
        _openCi.update { open }
    }

    /**
     * Merges two layers: the inner combine rebuilds the base display state when the fixed-lyrics
     * runtime state or the playing song id changes (a null song gives an empty id). The outer
     * combine overrides panelEnabled from the widget, lyrics, host and zhubo flags. Eager sharing
     * keeps the value current even with no collector.
     */
    val lyricsDisplayState: StateFlow<MusicLyricsDisplayState> = combine(
        combine(fixedLyricsRuntimeStateFlow, externalSongingFlow) { fixedLyricsRuntimeState, songing ->
            resolveMusicLyricsDisplayState(
                isProom = isProom,
                runtimeState = fixedLyricsRuntimeState,
                currentSongId = songing?.song?.song_id.orEmpty(),
            )
        },
        openWidget,
        openCi,
        isHostRole,
        isZhubo,
    ) { displayState, openWidget, openCi, isHostRole, isZhubo ->
        displayState.copy(
            panelEnabled = resolveLyricsPanelEnabled(
                openWidget = openWidget,
                openCi = openCi,
                isHostRole = isHostRole,
                isZhubo = isZhubo,
            ),
        )
    }.stateIn(viewModelScope, SharingStarted.Eagerly, MusicLyricsDisplayState())

    private val _openBanZou = MutableStateFlow(false)
    val openBanZou: StateFlow<Boolean> = _openBanZou.asStateFlow()
    fun updateOpenBanZou(open: Boolean) {
        _openBanZou.update { open }
    }

    private val _preferredOpenBanZou = MutableStateFlow(false)
    val preferredOpenBanZou: StateFlow<Boolean> = _preferredOpenBanZou.asStateFlow()
    fun updatePreferredOpenBanZou(open: Boolean) {
        _preferredOpenBanZou.update { open }
    }

    private val _showWidget = MutableStateFlow(true)
    val showWidget: StateFlow<Boolean> = _showWidget.asStateFlow()
    fun updateShowWidget(show: Boolean) {
        _showWidget.update { show }
    }

    private val _currentTime = MutableStateFlow(0L)
    val currentTime: StateFlow<Long> = _currentTime.asStateFlow()
    private val interpolationThreshold = 100L

    /**
     * 音乐歌词高刷新进度 fps
     */
    private val interpolationFps = 60

    /**
     * 本地插值帧延迟
     * 默认 60hz 时 16 ms / frame -> 16.666; 120hz 时 8 ms / frame -> 8.333
     */
    private val interpolationDelay = 1000L / interpolationFps

    private var baseProgress: Long = 0
    private var baseTime: Long = 0
    private var interpolationJob: Job? = null

    private val _isPlaying = MutableStateFlow(false)
    val isPlaying: StateFlow<Boolean> = _isPlaying.asStateFlow()
    fun updatePlaying(isPlaying: Boolean) {
        if (isPlaying == _isPlaying.value) {
            return
        }
        _isPlaying.update { isPlaying }
    }

    private val _lyrics = MutableStateFlow<List<LyricLine>>(emptyList())
    val lyrics: StateFlow<List<LyricLine>> = _lyrics.asStateFlow()

    /**
     * Recomputed whenever the accepted time or the lyric list changes, so new lyrics re-resolve
     * the line without waiting for a new tick.
     */
    val currentLineIndex: StateFlow<Int> = combine(_currentTime, _lyrics) { time, lyrics ->
        resolveCurrentLineIndex(time, lyrics)
    }.stateIn(viewModelScope, SharingStarted.Eagerly, 0)

    init {
        // 收集角色状态
        viewModelScope.launch {
            // Copies each role emission into the three flags; the button list then rebuilds
            // through the merge collector below.
            musicRoleFlow.collect { roleState ->
                updateHostRole(roleState.isHostRole)
                updateIsZhubo(roleState.isZhubo)
                _isAudience.value = roleState.isAudience
            }
        }

        // 任一状态变化时重新计算按钮列表
        viewModelScope.launch {
            // merge only signals that something changed; the collector reads .value from every
            // flow, so the rebuild always uses the latest snapshot of all flags, not just the one
            // that emitted.
            merge(
                openWidget,
                isHostRole,
                isZhubo,
                isAudience,
                isPlayingAsMe,
                openCi,
                openBanZou,
                isPlaying,
                musicAudienceRequestEntryStateFlow
            ).collect {
                updateWeightList(
                    config(
                        openWidget.value,
                        this@MusicWidgetViewModel.isProom,
                        isHostRole.value,
                        isZhubo.value,
                        isAudience.value,
                        musicAudienceRequestEntryStateFlow.value.isVisible,
                        isPlayingAsMe.value,
                        openCi.value,
                        openBanZou.value,
                        isPlaying.value
                    )
                )
            }
        }

        viewModelScope.launch {
            _openWidget.collect {
                // Compares the ordering user of the current song with this user; a null song or
                // order_user counts as not playing as me.
                val isPlayingAsMe = songingFlow.value?.order_user?.uid == currentUserId
                // Closing the widget always closes lyrics. Opening it shows lyrics only when
                // someone else ordered the song.
                if (!it) {
                    updateOpenCi(false)
                } else {
                    updateOpenCi(!isPlayingAsMe)
                }
            }
        }
    }

    /**
     * Invalidating first makes any lyric coroutine still running discard its result instead of
     * writing to _lyrics.
     */
    override fun onCleared() {
        lyricRequestTracker.invalidate()
        lastDiscardLogKey = ""
        super.onCleared()
    }

    /**
     * Invalidates the lyric request before clearing, so a late download or parse cannot refill the
     * list after the reset.
     */
    fun resetPlaybackState() {
        lyricRequestTracker.invalidate()
        lastDiscardLogKey = ""
        _currentTime.update { 0L }
        _lyrics.update { emptyList() }
        _isPlaying.update { false }
        mPositionMs = 0L
        mTotalDuration = 0L
        baseProgress = 0L
        baseTime = 0L
    }

    /**
     * Accepts a time when it moves forward, or when it jumps by more than 2000 ms in either
     * direction. Example with last 5000: 5200 is accepted, 4500 is ignored (diff 500, backwards),
     * and 2000 is accepted (diff 3000). Small backward jitter therefore never moves the lyric line
     * back.
     */
    fun updateCurrentTime(time: Long) {
        val lastTime = _currentTime.value
        val progressDiff = abs(time - lastTime)
        val isTimeRollBack = time > lastTime
        // 进度前进或跳变超过 2 秒时才更新
        val shouldResetInterpolation = progressDiff > 2000L
        if (isTimeRollBack || shouldResetInterpolation) {
            _currentTime.update { time }
            baseProgress = time
            baseTime = System.currentTimeMillis()
        }
    }

    /**
     * Only retryCount 0 proceeds; retries are driven internally by startLyricDownload.
     */
    fun downloadLyric(
        songId: String,
        url: String,
        type: String,
        retryCount: Int = 0,
    ) {
        if (retryCount != 0) {
            return
        }
        // A null result from the tracker ends the call with nothing done; otherwise the returned
        // identity guards every later stage.
        val identity = lyricRequestTracker
            .beginIfChanged(
                LyricRequestDescriptor(
                    songId = songId,
                    url = url,
                    type = type,
                )
            )
            ?: return
        lastDiscardLogKey = ""
        // Shows the placeholder at once, so the previous song's lyrics are not displayed while the
        // cache read or download runs.
        commitNoLyric(identity)
        viewModelScope.launch(lyricIoDispatcher) {
            if (!checkLyricIdentity(identity, "beforeCache")) {
                return@launch
            }
            // A cached file skips the network; otherwise the download starts at retry 0.
            if (MusicHelper.isLyricFileExists(musicStorageContext, songId)) {
                readAndCommitLyric(identity)
            } else {
                startLyricDownload(identity, 0)
            }
        }
    }

    /**
     * Registers a request with empty url and type, so refreshLyricContentForCurrentRequest ignores
     * it. The placeholder is written unconditionally, even when the tracker returns null.
     */
    fun showNoLyric(songId: String) {
        lyricRequestTracker.beginIfChanged(
            LyricRequestDescriptor(songId = songId, url = "", type = "")
        )?.let {
            lastDiscardLogKey = ""
        }
        _lyrics.update { listOf(NO_LYRIC_LINE) }
    }

    fun clearLyricsForNoSong() {
        lyricRequestTracker.invalidate()
        lastDiscardLogKey = ""
        _lyrics.update { emptyList() }
    }

    /**
     * Re-reads the file for the song's active request. It does nothing when there is no active
     * identity, or when the request came from showNoLyric (blank url).
     */
    fun refreshLyricContentForCurrentRequest(songId: String) {
        val identity = lyricRequestTracker.activeForSong(songId) ?: return
        if (identity.descriptor.url.isBlank()) {
            return
        }
        readAndCommitLyric(identity)
    }

    /**
     * With the limit 3, failures at retryCount 0, 1 and 2 retry, and a failure at 3 gives up. That
     * is four download attempts at most before the placeholder is committed.
     */
    internal fun shouldRetryLyricDownload(retryCount: Int): Boolean {
        return retryCount < MAX_LYRIC_DOWNLOAD_RETRY_COUNT
    }

    // 最后一句开始时间不晚于当前时间的歌词行，找不到时取 0
    private fun resolveCurrentLineIndex(time: Long, lyrics: List<LyricLine>): Int {
        // Example with lines at 0, 5000 and 9000 ms: time 6000 gives index 1. A time before the
        // first line, or an empty list, gives -1 from indexOfLast, which is raised to 0.
        return lyrics.indexOfLast { it.timeMillis <= time }.coerceAtLeast(0)
    }

    private fun startLyricDownload(identity: LyricRequestIdentity, retryCount: Int) {
        if (!checkLyricIdentity(identity, "beforeDownload")) {
            return
        }
        val descriptor = identity.descriptor
        val filePath = MusicHelper.getLyricSavePath(
            musicStorageContext,
            descriptor.songId,
            descriptor.url,
            descriptor.type,
        )
        // Creates the target directory first, so the download can write the file at a fresh path.
        File(filePath).parentFile?.mkdirs()

        PreDownloadFileRequest()
            .setUrl(descriptor.url)
            .setFilePath(filePath)
            .setListener(object : FileRequestListener<File> {
                override fun onAsyncResponse(response: File?) {
                    // No-op.
                }

                // Stale failures are ignored. Retries relaunch on the IO dispatcher with the count
                // increased, and the identity is checked again before the next attempt.
                override fun onFailure(error: HttpError?) {
                    if (!checkLyricIdentity(identity, "downloadFailure")) {
                        return
                    }
                    if (shouldRetryLyricDownload(retryCount)) {
                        viewModelScope.launch(lyricIoDispatcher) {
                            startLyricDownload(identity, retryCount + 1)
                        }
                    } else {
                        commitNoLyric(identity)
                    }
                }

                // The file from the callback is not used; readAndCommitLyric reads the song's
                // saved lyric through MusicHelper.
                override fun onResponse(response: File) {
                    if (!checkLyricIdentity(identity, "downloadSuccess")) {
                        return
                    }
                    readAndCommitLyric(identity)
                }
            })
            .start()
    }

    /**
     * Checks the identity before and after each IO step, because the song can change while a read
     * or parse is suspended. Read or parse exceptions become null and end in the placeholder
     * rather than a crash.
     */
    private fun readAndCommitLyric(identity: LyricRequestIdentity) {
        viewModelScope.launch {
            if (!checkLyricIdentity(identity, "beforeRead")) {
                return@launch
            }
            val content = withContext(lyricIoDispatcher) {
                if (!checkLyricIdentity(identity, "cacheRead")) {
                    return@withContext null
                }
                runCatching {
                    MusicHelper.getLyricFileContent(
                        musicStorageContext,
                        identity.descriptor.songId,
                    )
                }.getOrNull()
            }
            if (!checkLyricIdentity(identity, "afterRead")) {
                return@launch
            }
            if (content.isNullOrEmpty()) {
                commitNoLyric(identity)
                return@launch
            }

            val parsedLyrics = withContext(lyricIoDispatcher) {
                if (!checkLyricIdentity(identity, "beforeParse")) {
                    return@withContext null
                }
                runCatching {
                    // QRC parsing is chosen when the requested type is "qrc" in any letter case,
                    // or when MusicHelper reports the saved file as QRC; otherwise LRC parsing is
                    // used.
                    if (identity.descriptor.type.equals("qrc", ignoreCase = true) ||
                        MusicHelper.isQrcFile(musicStorageContext, identity.descriptor.songId)
                    ) {
                        LrcParser.parseQrc(content)
                    } else {
                        LrcParser.parseLrc(content)
                    }
                }.getOrNull()
            }
            if (!checkLyricIdentity(identity, "afterParse")) {
                return@launch
            }
            // A failed parse (null) or a parse with no lines both show the placeholder, so the
            // panel is never left empty for a song that has a request.
            _lyrics.update { parsedLyrics.orEmpty().ifEmpty { listOf(NO_LYRIC_LINE) } }
        }
    }

    /**
     * Writes the placeholder only if the identity is still current, so it cannot overwrite a newer
     * song's lyrics.
     */
    private fun commitNoLyric(identity: LyricRequestIdentity) {
        if (!checkLyricIdentity(identity, "noLyric")) {
            return
        }
        _lyrics.update { listOf(NO_LYRIC_LINE) }
    }

    private fun checkLyricIdentity(identity: LyricRequestIdentity, stage: String): Boolean {
        // Needs both a current tracker identity and a song id matching the now-playing song; a
        // null song counts as an empty id.
        val active = lyricRequestTracker.isActive(identity) &&
            (externalSongingFlow.value?.song?.song_id.orEmpty()) ==
            identity.descriptor.songId
        if (!active) {
            val key = "${identity.generation}:$stage"
            if (lastDiscardLogKey != key) {
                lastDiscardLogKey = key
                logMessage(
                    "MusicFragment",
                    "fixedLyrics tokenDiscard generation=${identity.generation},stage=$stage",
                )
            }
        }
        return active
    }

    companion object {
        private const val MAX_LYRIC_DOWNLOAD_RETRY_COUNT = 3
        private const val NO_LYRIC_TEXT = "暂无歌词"
        /**
         * Begins at 0 ms and has a Long.MAX_VALUE duration for both the line and its word, so the
         * placeholder resolves as the current line at any playback time.
         */
        internal val NO_LYRIC_LINE = LyricLine(
            false,
            timeMillis = 0L,
            words = listOf(
                LyricWord(
                    text = NO_LYRIC_TEXT,
                    startTime = 0L,
                    duration = Long.MAX_VALUE,
                ),
            ),
            duration = Long.MAX_VALUE,
            rawText = NO_LYRIC_TEXT,
        )
    }
}
