package com.bralefen.musicplayer.fragment

import android.app.Application
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.platform.ComposeView
import androidx.core.view.doOnLayout
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.engine.logfile.logMessage
import com.bralefen.base.BaseFragment
import com.bralefen.dialog.CustomDialogNew
import com.bralefen.kotlin.fragment.requireApplication
import com.bralefen.live.sei.SeiManagerNew
import com.bralefen.manager.MusicManager
import com.bralefen.manager.copyright.CopyrightFinishReason
import com.bralefen.manager.copyright.CopyrightSongMeta
import com.bralefen.manager.copyright.KtvCopyrightReportManager
import com.bralefen.musicplayer.KtvTrackPreferencePolicy
import com.bralefen.musicplayer.MusicHelper
import com.bralefen.musicplayer.R
import com.bralefen.musicplayer.api.MusicCommand
import com.bralefen.musicplayer.api.MusicPlayStateSnapshot
import com.bralefen.musicplayer.api.MusicRoomRoleState
import com.bralefen.musicplayer.api.MusicRuntimeProvider
import com.bralefen.musicplayer.bean.PlayListBean
import com.bralefen.musicplayer.bean.PlaySongingBean
import com.bralefen.musicplayer.internal.repeatMusicAfterResume
import com.bralefen.musicplayer.view.MusicWidget
import com.bralefen.musicplayer.view.MusicWidgetDragEvent
import com.bralefen.musicplayer.view.MusicWidgetDragPhase
import com.bralefen.musicplayer.view.MusicWidgetInitialDisplayPolicy
import com.bralefen.musicplayer.view.MusicWidgetInitialDisplayState
import com.bralefen.musicplayer.view.MusicWidgetPositionAction
import com.bralefen.musicplayer.view.MusicWidgetPositionSession
import com.bralefen.musicplayer.view.MusicWidgetPositionStore
import com.bralefen.musicplayer.view.MusicWidgetPositionTarget
import com.bralefen.musicplayer.view.MusicWidgetView
import com.bralefen.musicplayer.view.resolveTarget
import com.bralefen.musicplayer.viewmodel.MusicWidgetViewModel
import com.bralefen.rtc.IRtcMusicListener
import com.bralefen.utils.ToastUtils
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicInteger

class MusicFragment : BaseFragment() {
    private val COPYRIGHT_REPORT_SCENE_ID = "1"
    private val COPYRIGHT_TERMINAL_ID_MOBILE = "3"
    private val COPYRIGHT_SESSION_SCENE_FALLBACK = "unknown"

    /**
     * Assigned in onAttach, which throws when no provider exists, so any read before attach fails
     * with UninitializedPropertyAccessException.
     */
    internal lateinit var runtimeProvider: MusicRuntimeProvider

    /**
     * Read once from the arguments written by newInstance; false when there are no arguments or no
     * key.
     */
    internal val isProom: Boolean by lazy {
        arguments?.getBoolean(KEY_IS_PROOM, false) ?: false
    }
    /**
     * Walks up the parent fragments to the nearest Listener, then falls back to the activity. The
     * lazy delegate caches the first result, null included, so the first access must come after
     * the fragment is attached.
     */
    internal val listener: Listener? by lazy {
        var parent = parentFragment
        while (parent != null && parent !is Listener) {
            parent = parent.parentFragment
        }
        parent as? Listener ?: activity as? Listener
    }
    /**
     * Same ancestor lookup as listener; notified with true when a widget drag starts and false
     * when it ends, is cancelled or the view is destroyed mid-touch.
     */
    private val dragListener: DragListener? by lazy {
        var parent = parentFragment
        while (parent != null && parent !is DragListener) {
            parent = parent.parentFragment
        }
        parent as? DragListener ?: activity as? DragListener
    }
    private val musicControlHostProvider: MusicControlHostProvider? by lazy {
        var parent = parentFragment
        while (parent != null && parent !is MusicControlHostProvider) {
            parent = parent.parentFragment
        }
        parent as? MusicControlHostProvider ?: activity as? MusicControlHostProvider
    }
    /**
     * Queried on every access, so each dispatch method sees the host the provider currently
     * returns.
     */
    private val musicControlHost: MusicControlHost?
        get() = musicControlHostProvider?.getMusicControlHost()
    /**
     * Role from the arguments, set in onViewCreated before initView; it only picks the widget
     * gravity and seeds the view model, while the Compose UI reads viewModel.isHostRole.
     */
    private var isHostRole: Boolean = false
    private var lastOperationTime = 0L
    /**
     * Incremented for every playback start; a fallback download checks it so that a result for an
     * older request is dropped.
     */
    private val songingPlaybackRequestToken = AtomicInteger(0)
    private var currentPlaybackFileType = KtvTrackPreferencePolicy.PlaybackFileType.UNKNOWN
    /**
     * The song and file type of the last playback started here; track-change callbacks for any
     * other song are ignored.
     */
    private var currentPlaybackSongId: String = ""

    private var frameLayout: FrameLayout? = null
    /**
     * Last status passed to updateSongingSnapshot; shouldSkipRestartForPlayStatus compares it with
     * PLAY_STATUS.
     */
    private var lastSongingStatus: String = ""
    /**
     * Rebuilt in initView for every new view, so touch and restore state does not outlive a
     * destroyed view.
     */
    internal var musicWidgetPositionSession = MusicWidgetPositionSession()
    internal var musicWidgetInitialDisplayRoleState: MusicRoomRoleState = MusicRoomRoleState()
    internal var musicWidgetInitialDisplayState: MusicWidgetInitialDisplayState =
        MusicWidgetInitialDisplayState.WaitingForRole
    /**
     * True only once the container has been laid out with a non-zero size; restoring a saved
     * position and applying pending actions both wait for it.
     */
    private var isMusicWidgetBoundaryReady = false
    /**
     * Holds at most one action; a later non-NONE request replaces an earlier one that has not been
     * applied yet.
     */
    private var pendingMusicWidgetPositionAction = MusicWidgetPositionAction.NONE
    internal var musicWidgetView: MusicWidgetView? = null
    /**
     * Starts true so the first non-playing SEI sets the lyric time once; it is set to false after
     * that.
     */
    private var waitingInitialKtvProgressSei = true

    /**
     * The application context rather than the fragment's, so the position store and file lookups
     * do not hold the fragment.
     */
    private val musicStorageContext: Context by lazy {
        requireApplication().applicationContext
    }

    private val musicWidgetPositionStore: MusicWidgetPositionStore by lazy {
        MusicWidgetPositionStore(musicStorageContext)
    }

    /**
     * Set in onAttach and cleared in onDetach; when present, viewModel is scoped to it and built
     * with its factory, so the widget state can be shared with that owner.
     */
    private var sharedViewModelOwner: MusicWidgetViewModelOwner? = null

    /**
     * Uses proomid in proom mode and liveid otherwise; e.g. proomid 42 gives "42", while null, 0
     * or a negative id give "".
     */
    private fun resolveSongingSceneId(songing: PlaySongingBean?): String {
        if (songing == null) return ""
        return if (isProom) {
            songing.proomid?.takeIf { it > 0 }?.toString().orEmpty()
        } else {
            songing.liveid?.takeIf { it > 0 }?.toString().orEmpty()
        }
    }

    /**
     * Session ids are unique per start; sceneId "42" and songId "s1" give "42_s1_" followed by the
     * current epoch milliseconds.
     */
    private fun buildCopyrightSessionId(sceneId: String, songId: String): String {
        return "${sceneId}_${songId}_${System.currentTimeMillis()}"
    }

    /**
     * Takes the extension of the last path segment for either separator: "/a/b/song.mkv" gives
     * "mkv", "C:\x\y.mp3" gives "mp3", and "dir.v1/file" gives "" because the last segment has no
     * dot.
     */
    private fun resolveCopyrightFileType(playPath: String): String {
        if (playPath.isEmpty()) return ""

        return playPath.substringAfterLast('/').substringAfterLast('\\').substringAfterLast('.', "")
    }

    /**
     * Both producers run on first access of viewModel, so that access must come after onAttach;
     * otherwise the model is scoped to this fragment and built by defaultViewModelProviderFactory.
     */
    internal val viewModel: MusicWidgetViewModel by viewModels(
        ownerProducer = { sharedViewModelOwner ?: this@MusicFragment },
        factoryProducer = { sharedViewModelOwner?.musicWidgetViewModelFactory ?: defaultViewModelProviderFactory }
    )

    /**
     * Moves the widget through the first-display states. WaitingForRole keeps it invisible;
     * ShowDefault shows it where it is and marks it Displayed; Restore keeps it hidden until the
     * boundaries are known and the session allows a restore, then places it and shows it. Called
     * when the widget is created and after each layout, and it is internal so other code can call
     * it when the state changes.
     */
    internal fun applyMusicWidgetInitialDisplayState() {
        val widgetView = musicWidgetView ?: return
        when (val state = musicWidgetInitialDisplayState) {
            MusicWidgetInitialDisplayState.WaitingForRole -> {
                widgetView.visibility = View.INVISIBLE
            }
            MusicWidgetInitialDisplayState.ShowDefault -> {
                widgetView.visibility = View.VISIBLE
                musicWidgetInitialDisplayState = MusicWidgetInitialDisplayState.Displayed
            }
            is MusicWidgetInitialDisplayState.Restore -> {
                widgetView.visibility = View.INVISIBLE
                // Returning here leaves the state at Restore and the widget invisible, so a later
                // call after layout or a role change can finish the restore.
                if (!isMusicWidgetBoundaryReady || !musicWidgetPositionSession.canRestore) return
                widgetView.applyAbsolutePosition(state.position)
                widgetView.visibility = View.VISIBLE
                musicWidgetInitialDisplayState = MusicWidgetInitialDisplayState.Displayed
            }
            MusicWidgetInitialDisplayState.Displayed -> Unit
        }
    }

    /**
     * Applies the pending position action only when the widget is laid out, already displayed, not
     * being touched and the role is resolved. Every early return keeps the action pending, so the
     * next layout pass, touch end or request retries it.
     */
    private fun applyPendingMusicWidgetPosition() {
        val action = pendingMusicWidgetPositionAction
        if (action == MusicWidgetPositionAction.NONE || !isMusicWidgetBoundaryReady) return
        if (musicWidgetInitialDisplayState != MusicWidgetInitialDisplayState.Displayed) return
        if (musicWidgetPositionSession.isTouchActive) return
        if (!musicWidgetPositionSession.isCurrentRoleResolved) return
        val widgetView = musicWidgetView ?: return
        // A reset is held back while the session can still restore a saved position, and a restore
        // is held back while it cannot, so neither runs for the wrong role.
        if (action == MusicWidgetPositionAction.RESET_TO_DEFAULT && musicWidgetPositionSession.canRestore) {
            return
        }
        if (action == MusicWidgetPositionAction.RESTORE_SAVED && !musicWidgetPositionSession.canRestore) {
            return
        }

        // A null target, for example a RESTORE_SAVED action with nothing in the store, returns
        // before the action is cleared, so it stays pending.
        val target = action.resolveTarget(
            musicWidgetPositionStore::read
        ) ?: return
        // Cleared before the widget moves, so the same action is not applied again by a later
        // call.
        pendingMusicWidgetPositionAction = MusicWidgetPositionAction.NONE
        when (target) {
            MusicWidgetPositionTarget.Default -> {
                widgetView.resetToDefaultPosition()
            }
            is MusicWidgetPositionTarget.Saved -> {
                widgetView.applyAbsolutePosition(target.position)
            }
        }
    }

    /**
     * Installs the player callbacks on the global MusicManager, and onDestroy removes them. Each
     * callback first compares its songId with the current songing song, so events from a replaced
     * song change nothing.
     */
    fun initMusicPlayer() {
        MusicManager.setListener(
            object : IRtcMusicListener {
                override fun onMusicPlayCompleted(songId: String) {
                    logUiFlow("music_completed_callback", "songId=$songId")
                    requestNextSong("end")
                }

                override fun onMusicStateChanged(
                    songId: String,
                    state: Int,
                    error: Int
                ) {
                    if (viewModel.songingFlow.value?.song?.song_id != songId) return
                    logUiFlow("music_state_callback", "songId=$songId,state=$state,error=$error")
                    // Lyrics are reloaded only for a callback with error 0; the playing flag below
                    // is updated either way.
                    if (error == 0) {
                        viewModel.refreshLyricContentForCurrentRequest(songId)
                    }
                    // Only state 4 counts as playing; every other state, error states included,
                    // marks playback as stopped.
                    viewModel.updatePlaying(state == 4)
                    syncPlayStateIfRNReady(MusicPlayStateSnapshot(isPlaying = viewModel.isPlaying.value))
                }

                override fun onMusicPositionChanged(
                    songId: String,
                    positionMs: Long,
                    totalDuration: Long
                ) {
                    if (viewModel.songingFlow.value?.song?.song_id != songId) return

                    // Cached in milliseconds so InitPlayState can answer later; the snapshot
                    // truncates to whole seconds, e.g. 61999 ms is sent as 61.
                    viewModel.mPositionMs = positionMs
                    viewModel.mTotalDuration = totalDuration
                    viewModel.updateCurrentTime(positionMs)
                    val song = viewModel.songingFlow.value
                    syncPlayStateIfRNReady(
                        MusicPlayStateSnapshot(
                            songName = song?.song?.song_name ?: "",
                            nickname = song?.song?.artist_list?.joinToString("/") ?: "",
                            isPlaying = viewModel.isPlaying.value,
                            duration = (positionMs / 1000).toInt(),
                            totalDuration = (totalDuration / 1000).toInt()
                        )
                    )
                }

                override fun onAudioTrackChanged(
                    songId: String,
                    index: Int,
                    audioTrackCount: Int
                ) {
                    if (viewModel.songingFlow.value?.song?.song_id != songId) return
                    handleAudioTrackChanged(songId, index)
                }
            }
        )
    }

    /**
     * Wraps a ComposeView in the draggable MusicWidgetView. The Compose content collects the view
     * model flows and maps them to widget parameters and click handlers. The initial display state
     * is applied before the view is added to the container, so the widget never shows at the
     * default spot while it waits for a role or a restore.
     */
    private fun initMusicWidget() {
        val widgetView =
            MusicWidgetView(requireContext()).apply {
                addView(
                    ComposeView(requireContext()).apply {
                        setContent {
                            val weightList by viewModel.weightList.collectAsState()
                            val isHostRole by viewModel.isHostRole.collectAsState()
                            val isZhubo by viewModel.isZhubo.collectAsState()
                            val openWidget by viewModel.openWidget.collectAsState()
                            val showWidget by viewModel.showWidget.collectAsState()
                            val isPlaying by viewModel.isPlaying.collectAsState()
                            val openCi by viewModel.openCi.collectAsState()
                            val openBanZou by viewModel.openBanZou.collectAsState()
                            val currentTime by viewModel.currentTime.collectAsState()
                            val currentLineIndex by viewModel.currentLineIndex.collectAsState()
                            val lyrics by viewModel.lyrics.collectAsState()
                            val songing by viewModel.songingFlow.collectAsState()
                            val musicRequestState by viewModel.musicRequestStateFlow.collectAsState()
                            val lyricsDisplayState by viewModel.lyricsDisplayState.collectAsState()
                            val isPlayingAsMe by viewModel.isPlayingAsMe.collectAsState()
                            val songName = songing?.song?.song_name ?: ""
                            val isProom = isProom
                            // isJiaoWo is true only when the user has neither host role nor
                            // isZhubo; the list shows for those users or in proom mode, and the
                            // order count shows only for a host with at least one request.
                            val isJiaoWo = !isHostRole && !isZhubo
                            val isShowList = isJiaoWo || isProom
                            val showOrderCount = isHostRole && musicRequestState.total > 0

                            MusicWidget(
                                weights = weightList,
                                isProom = isProom,
                                isShowList = isShowList,
                                isJiaoWo = isJiaoWo,
                                openWidget = openWidget,
                                showWidget = showWidget,
                                openCi = openCi,
                                currentTime = currentTime,
                                currentLineIndex = currentLineIndex,
                                lyrics = lyrics,
                                showOldLyrics = lyricsDisplayState.showOldLyrics,
                                songName = songName,
                                showOrderCount = showOrderCount,
                                onOpenDialog = {
                                    listener?.openMusicDialog(isHostRole, isPlayingAsMe)
                                },
                                onClose = { showCloseDialog() },
                                onNext = {
                                    if (checkFrequencyLimit()) {
                                        requestNextSong("manual")
                                    } else {
                                        ToastUtils.showToast("操作频繁")
                                    }
                                },
                                onOpenCi = {
                                    viewModel.updateOpenCi(!openCi)
                                },
                                onBanZou = {
                                    val nextOpenBanZou = !openBanZou
                                    logUiFlow("click_banzou", "nextOpenBanZou=$nextOpenBanZou")
                                    updateTrackSelection(nextOpenBanZou)
                                },
                                onPlay = {
                                    logUiFlow("click_play", "currentPlaying=$isPlaying,nextPlaying=${!isPlaying}")
                                    if (!isPlaying) {
                                        requestResumeSong()
                                    } else {
                                        requestPauseSong()
                                    }
                                }
                            )
                        }
                    }
                )
                // Touch phases from the widget feed the position session and the parent
                // DragListener.
                dragListener = this@MusicFragment::handleMusicWidgetDragEvent
            }
        musicWidgetView = widgetView
        applyMusicWidgetInitialDisplayState()
        frameLayout?.addView(widgetView)
        // A non-proom host docks the widget at the end edge; every other case starts at the start
        // edge.
        updateMusicWidgetView(if (!isProom && isHostRole) Gravity.END else Gravity.START)
    }

    /**
     * Replaces the layout params with the new gravity, then waits for the container layout to feed
     * drag limits and retry the display and position steps. doOnLayout runs at once if the
     * container is already laid out and no layout is pending.
     */
    private fun updateMusicWidgetView(gravity: Int) {
        musicWidgetView?.layoutParams =
            FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                this.gravity = gravity
            }
        val parent = frameLayout ?: return
        // Drag boundaries are only known once the container has been laid out.
        parent.doOnLayout {
            musicWidgetView?.let { widgetView ->
                val width = parent.width
                val height = parent.height
                widgetView.setDragBoundaries(width, height)
                // A zero-sized container leaves boundaries not ready, so restore and pending
                // actions keep waiting for a later layout.
                isMusicWidgetBoundaryReady = width > 0 && height > 0
                applyMusicWidgetInitialDisplayState()
                applyPendingMusicWidgetPosition()
            }
        }
    }

    /**
     * Records the last song, player uid and status seen from sync; reportOwnedSongEndedBySync and
     * shouldSkipRestartForPlayStatus compare new data against these values.
     */
    internal fun updateSongingSnapshot(
        songId: String,
        playUid: String,
        status: String
    ) {
        viewModel.oldSongId = songId
        viewModel.oldPlayUid = playUid
        lastSongingStatus = status
    }

    /**
     * Output looks like "stage=click_play,threadId=2,state={...},detail={...}"; the detail part is
     * left out when detail is null or empty.
     */
    private fun buildUiLogMessage(
        stage: String,
        detail: String?
    ): String {
        return buildString {
            append("stage=")
            append(stage)
            append(",threadId=")
            append(Thread.currentThread().id)
            append(",state={")
            append(buildUiStateSnapshot())
            append("}")
            if (!detail.isNullOrEmpty()) {
                append(",detail={")
                append(detail)
                append("}")
            }
        }
    }

    /**
     * Reads the current values of the view model flows and the host, so each log line shows the
     * state at the moment it was written.
     */
    private fun buildUiStateSnapshot(): String {
        val host = musicControlHost
        return buildString {
            append("isProom=")
            append(isProom)
            append(",isHostRole=")
            append(isHostRole)
            append(",openWidget=")
            append(viewModel.openWidget.value)
            append(",isPlaying=")
            append(viewModel.isPlaying.value)
            append(",selectedTrackIndex=")
            append(selectedTrackIndex)
            append(",playbackFileType=")
            append(currentPlaybackFileType)
            append(",displayOpenBanZou=")
            append(viewModel.openBanZou.value)
            append(",preferredOpenBanZou=")
            append(viewModel.preferredOpenBanZou.value)
            append(",hasHost=")
            append(host != null)
            if (host != null) {
                append(",hostOwner=")
                append(host.getMusicControlOwner())
                append(",hostAvailable=")
                append(host.isMusicControlAvailable())
            }
        }
    }

    internal fun logUiFlow(
        stage: String,
        detail: String?
    ) {
        logMessage(TAG, buildUiLogMessage(stage, detail))
    }

    private fun describeMusicControlHost(host: MusicControlHost): String {
        return "owner=${host.getMusicControlOwner()},available=${host.isMusicControlAvailable()}"
    }

    /**
     * A missing host does not count as blocked here; callers check for null first. Only a host
     * that reports itself unavailable blocks the action, and that case is logged.
     */
    private fun isMusicControlBlocked(action: String): Boolean {
        val host = musicControlHost ?: return false
        if (host.isMusicControlAvailable()) return false

        logMessage(TAG, "music control blocked, action=$action owner=${host.getMusicControlOwner()}")
        logUiFlow("music_control_blocked", "action=$action,host=${describeMusicControlHost(host)}")
        return true
    }

    /**
     * Maps each command from the external channel to the same request paths the widget buttons
     * use. Volume and seek go straight to the host, while play mode and volume queries are
     * answered through Listener callbacks.
     */
    internal fun handleMusicCommand(command: MusicCommand) {
        logUiFlow("rn_command_received", "command=$command")
        when (command) {
            // Answers with a full snapshot built from the cached position and duration, converted
            // to whole seconds.
            MusicCommand.InitPlayState -> {
                syncPlayStateIfRNReady(
                    MusicPlayStateSnapshot(
                        songName = viewModel.songingFlow.value?.song?.song_name.orEmpty(),
                        nickname = viewModel.songingFlow.value?.song?.artist_list?.joinToString("/").orEmpty(),
                        isPlaying = viewModel.isPlaying.value,
                        duration = (viewModel.mPositionMs / 1000).toInt(),
                        totalDuration = (viewModel.mTotalDuration / 1000).toInt()
                    )
                )
            }

            MusicCommand.Resume -> {
                requestResumeSong()
            }

            MusicCommand.Pause -> {
                requestPauseSong()
            }

            is MusicCommand.Next -> {
                // Any procType other than "manual" is passed on as "end", so it skips the
                // single-song check and reports COMPLETE.
                requestNextSong(if (command.procType == "manual") "manual" else "end")
            }

            is MusicCommand.Seek -> {
                seekMusicPlayback(command.positionMs)
            }

            is MusicCommand.SetVolume -> {
                setMusicPlayVolume(command.volume)
            }

            // The mode is returned through the listener, not as a return value; nothing happens
            // when no Listener was found.
            MusicCommand.GetPlayMode -> {
                listener?.getPlayMode(viewModel.mPlayMode)
            }

            is MusicCommand.SetPlayMode -> {
                viewModel.mPlayMode = command.playMode
            }

            MusicCommand.GetVolume -> {
                listener?.getVolume()
            }

            is MusicCommand.Flash -> {
                requestFlashSong(command.sceneId, command.orderId)
            }

            is MusicCommand.DownloadStatus -> {
            }

            MusicCommand.GetTotal -> {
            }
        }
    }

    /**
     * Each flow gets its own repeatMusicAfterResume block, all with Lifecycle.State.CREATED as the
     * start state. Role, play list, songing, lyrics, identity and visibility are each handled by
     * their own collector object, and the command flow is collected last.
     */
    private fun initFlow() {
        val startState = Lifecycle.State.CREATED
        repeatMusicAfterResume(startState) {
            runtimeProvider.musicRoleFlow.collect(RoleStateCollector(this@MusicFragment))
        }
        repeatMusicAfterResume(startState) {
            viewModel.songPlayListFlow.collect(PlayListCollector(this@MusicFragment))
        }
        repeatMusicAfterResume(startState) {
            viewModel.songingFlow.collect(SongingCollector(this@MusicFragment))
        }
        repeatMusicAfterResume(startState) {
            viewModel.lyricsDisplayState.collect(LyricsDisplayCollector(this@MusicFragment))
        }
        repeatMusicAfterResume(startState) {
            // Identity changes are followed only in proom mode; in show mode this block returns
            // without collecting.
            if (!isProom) return@repeatMusicAfterResume
            // merge forwards every value of the three flows to one collector, which receives
            // booleans without knowing which flow sent them.
            merge(viewModel.isHostRole, viewModel.isZhubo, viewModel.isPlayingAsMe).collect(IdentityCollector(this@MusicFragment))
        }
        repeatMusicAfterResume(startState) {
            viewModel.openWidget.collect(VisibilityCollector(this@MusicFragment))
        }
        repeatMusicAfterResume(startState) {
            viewModel.isPlaying.collect { }
        }
        repeatMusicAfterResume(startState) {
            // Each false value stops local playback, so the user's local track stops whenever they
            // are not the current singer.
            viewModel.isPlayingAsMe.collect { isPlayingAsMe ->
                if (!isPlayingAsMe) {
                    stopMusicPlayback()
                }
            }
        }
        repeatMusicAfterResume(startState) {
            runtimeProvider.musicCommandFlow.collect(MusicCommandCollector(this@MusicFragment))
        }
    }

    /**
     * Seeds a fresh position session and the initial display state from the current role before
     * the widget exists, so initMusicWidget applies the right visibility at once; the flows start
     * last, after the widget and the container reference are in place.
     */
    private fun initView(view: View) {
        frameLayout = view.findViewById(R.id.music_layout)
        musicWidgetPositionSession = MusicWidgetPositionSession()
        val initialRoleState = runtimeProvider.musicRoleFlow.value
        musicWidgetPositionSession.onRoleChanged(initialRoleState)
        musicWidgetInitialDisplayRoleState = initialRoleState
        musicWidgetInitialDisplayState = resolveMusicWidgetInitialDisplay(initialRoleState)
        isMusicWidgetBoundaryReady = false
        pendingMusicWidgetPositionAction = MusicWidgetPositionAction.NONE
        initMusicWidget()
        initFlow()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_music_layout, container, false)

    /**
     * The runtime provider is required: the nearest ancestor fragment implementing it wins, then
     * the activity, and an IllegalStateException is thrown if neither does. The view model owner
     * is optional and may stay null.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        var providerParent = parentFragment
        while (providerParent != null && providerParent !is MusicRuntimeProvider) {
            providerParent = providerParent.parentFragment
        }
        runtimeProvider = providerParent as? MusicRuntimeProvider ?: activity as? MusicRuntimeProvider
                ?: throw IllegalStateException("MusicFragment requires a parent MusicRuntimeProvider")
        var ownerParent = parentFragment
        while (ownerParent != null && ownerParent !is MusicWidgetViewModelOwner) {
            ownerParent = ownerParent.parentFragment
        }
        sharedViewModelOwner = ownerParent as? MusicWidgetViewModelOwner
            ?: activity as? MusicWidgetViewModelOwner
    }

    /**
     * Cleared so a later viewModel access on a detached fragment does not reach the old owner.
     */
    override fun onDetach() {
        sharedViewModelOwner = null
        super.onDetach()
    }

    /**
     * Reports the current song as finished with EXIT before the fragment is destroyed; an empty
     * song id is passed as null. Both global listeners are then set to null.
     */
    override fun onDestroy() {
        KtvCopyrightReportManager.finishAndReportCurrentSongIfNeeded(
            CopyrightFinishReason.EXIT,
            viewModel.songingFlow.value?.song?.song_id?.takeIf { it.isNotEmpty() }
        )
        super.onDestroy()
        SeiManagerNew.getInstance().setListener(null)
        MusicManager.setListener(null)
    }

    /**
     * A drag still in progress when the view goes away is closed as cancelled, and the drag
     * listener is told touch ended so it does not stay in the touching state.
     */
    override fun onDestroyView() {
        if (musicWidgetPositionSession.isTouchActive) {
            dragListener?.dragLayoutTouch(false)
            musicWidgetPositionSession.onTouchFinished(wasDragged = false, wasCancelled = true)
        }
        isMusicWidgetBoundaryReady = false
        pendingMusicWidgetPositionAction = MusicWidgetPositionAction.NONE
        musicWidgetView = null
        frameLayout = null
        super.onDestroyView()
    }

    /**
     * The player listener is set up before any view exists; its callbacks only touch the view
     * model and the listener.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initMusicPlayer()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // Defaults to false when no argument is given. Only a non-proom host is pushed into the
        // view model here; other roles come from the role flow.
        isHostRole = arguments?.getBoolean(KEY_IS_HOST_ROLE, false) ?: false
        if (!isProom && isHostRole) {
            viewModel.updateHostRole(isHostRole)
            viewModel.updateIsZhubo(isHostRole)
        }
        initView(view)
        // Handles remote playback progress carried in the stream. It ignores the user's own stream
        // unless they are a proom host, and SEI from anyone but the current order user. A
        // different song resets the lyric time, and proom hosts and isZhubo users also take play
        // state and duration from it.
        SeiManagerNew.getInstance().setListener(object : SeiManagerNew.ISeiListener {
            override fun onKtvProgress(
                uid: String,
                songId: String,
                progress: Long,
                duration: Long,
                state: Int,
                timestamp: Long
            ) {
                val isHostRole = viewModel.isHostRole.value
                val isZhubo = viewModel.isZhubo.value
                val liveUid = viewModel.songingFlow.value?.order_user?.uid
                val myUid = runtimeProvider.currentUserId()

                // The singer's own progress comes from the player callbacks, so their own SEI is
                // dropped, except for a proom host.
                if (myUid == liveUid && !(isProom && isHostRole)) return
                if (liveUid.isNullOrEmpty() || uid != liveUid) return
                // Progress for another song means the sync and the stream disagree; the lyric time
                // goes back to 0 until they match.
                if (songId != viewModel.songingFlow.value?.song?.song_id) {
                    viewModel.updateCurrentTime(0L)
                    return
                }
                if (isProom && (isHostRole || isZhubo)) {
                    viewModel.updatePlaying(state == 4)
                    viewModel.mPositionMs = progress
                    viewModel.mTotalDuration = duration
                    val song = viewModel.songingFlow.value
                    syncPlayStateIfRNReady(
                        MusicPlayStateSnapshot(
                            songName = song?.song?.song_name ?: "",
                            nickname = song?.song?.artist_list?.joinToString("/") ?: "",
                            isPlaying = viewModel.isPlaying.value,
                            duration = (viewModel.mPositionMs / 1000).toInt(),
                            totalDuration = (viewModel.mTotalDuration / 1000).toInt()
                        )
                    )
                }
                // While not playing, only the first such SEI moves the lyric time: joining a
                // paused song at 30000 ms shows 30000, and later paused SEIs leave the time where
                // it is.
                if (state != 4) {
                    if (waitingInitialKtvProgressSei) {
                        viewModel.updateCurrentTime(progress)
                        waitingInitialKtvProgressSei = false
                    }
                    return
                }
                viewModel.updateCurrentTime(progress)
            }
        })
    }

    /**
     * Confirmation dialog for closing; only the confirm button sends the close request, and both
     * buttons dismiss the dialog.
     */
    private fun showCloseDialog() {
        val cdn = CustomDialogNew(context)
        cdn.setContentText("确认关闭并清空播放列表？")
        cdn.cancelButton.text = "取消"
        cdn.cancelButton.setOnClickListener { cdn.dismiss() }
        cdn.confirmButton.text = "确定"
        cdn.confirmButton.setOnClickListener {
            requestCloseSong()
            cdn.dismiss()
        }
        cdn.show()
    }

    /**
     * Does nothing when there is no Listener or it reports the RN side as not ready.
     */
    internal fun refreshMusicIfRNReady() {
        listener?.takeIf { it.isMusicRNReady }?.refreshMusic()
    }

    /**
     * Every dispatch method follows the same steps: a missing host is logged and the call dropped,
     * a blocked host is logged and dropped, and otherwise the call is logged and forwarded.
     */
    internal fun pauseMusicPlayback() {
        val host = musicControlHost
        if (host == null) {
            logUiFlow("dispatch_pause_music_missing_host", null)
            return
        }
        if (isMusicControlBlocked("pauseMusic")) return
        logUiFlow("dispatch_pause_music_to_host", "host=${describeMusicControlHost(host)}")
        host.pauseMusic()
    }

    internal fun resumeMusicPlayback() {
        val host = musicControlHost
        if (host == null) {
            logUiFlow("dispatch_resume_music_missing_host", null)
            return
        }
        if (isMusicControlBlocked("resumeMusic")) return
        logUiFlow("dispatch_resume_music_to_host", "host=${describeMusicControlHost(host)}")
        host.resumeMusic()
    }

    private fun startMusicPlayback(
        songId: String,
        playPath: String,
        startPos: Long,
        defaultTrackIndex: Int,
        shouldPlay: Boolean
    ) {
        val host = musicControlHost
        logMessage(TAG, "startMusicPlayback() host : $host")
        if (host == null) {
            logUiFlow("dispatch_start_music_missing_host", "songId=$songId,playPath=$playPath")
            return
        }
        if (isMusicControlBlocked("startMusic")) return
        logUiFlow(
            "dispatch_start_music_to_host",
            "songId=$songId,playPath=$playPath,startPos=$startPos,defaultTrackIndex=$defaultTrackIndex,shouldPlay=$shouldPlay,host=${describeMusicControlHost(
                host
            )}"
        )
        host.startMusic(songId, playPath, startPos, defaultTrackIndex, shouldPlay)
    }

    internal fun stopMusicPlayback() {
        val host = musicControlHost
        if (host == null) {
            logUiFlow("dispatch_stop_music_missing_host", null)
            return
        }
        if (isMusicControlBlocked("stopMusic")) return
        logUiFlow("dispatch_stop_music_to_host", "host=${describeMusicControlHost(host)}")
        host.stopMusic()
    }

    private fun seekMusicPlayback(positionMs: Long) {
        val host = musicControlHost
        if (host == null) {
            logUiFlow("dispatch_seek_music_missing_host", "positionMs=$positionMs")
            return
        }
        if (isMusicControlBlocked("seekMusic")) return
        logUiFlow("dispatch_seek_music_to_host", "positionMs=$positionMs,host=${describeMusicControlHost(host)}")
        host.seekMusic(positionMs)
    }

    /**
     * Returns 0 when there is no host or it is blocked; the track policy then decides whether a
     * switch with zero tracks is allowed.
     */
    private fun getAudioTrackNumberCompat(): Int {
        val host = musicControlHost
        if (host == null) {
            logUiFlow("dispatch_get_audio_track_number_missing_host", null)
            return 0
        }
        if (isMusicControlBlocked("getAudioTrackNumber")) return 0
        return host.getAudioTrackNumber()
    }

    /**
     * Returns -1 without a host or when blocked; updateTrackSelection treats any value other than
     * 0 as a failed switch.
     */
    private fun selectAudioTrackCompat(index: Int): Int {
        val host = musicControlHost
        if (host == null) {
            logUiFlow("dispatch_select_track_missing_host", "index=$index")
            return -1
        }
        if (isMusicControlBlocked("selectAudioTrack")) return -1
        logUiFlow("dispatch_select_track_to_host", "index=$index,host=${describeMusicControlHost(host)}")
        return host.selectAudioTrack(index)
    }

    private fun setMusicPlayVolume(volume: Float) {
        val host = musicControlHost
        if (host == null) {
            logUiFlow("dispatch_volume_missing_host", "volume=$volume")
            return
        }
        if (isMusicControlBlocked("setPlayMusicVolume")) return
        logUiFlow("dispatch_volume_to_host", "volume=$volume,host=${describeMusicControlHost(host)}")
        host.setPlayMusicVolume(volume)
    }

    /**
     * Computed on each read from the file type of the current playback and the preferred
     * accompaniment flag; used only for logging here.
     */
    private val selectedTrackIndex: Int
        get() =
            KtvTrackPreferencePolicy.playbackSelection(
                currentPlaybackFileType,
                viewModel.preferredOpenBanZou.value
            ).trackIndex

    private fun getTrackName(index: Int): String {
        return KtvTrackPreferencePolicy.trackName(currentPlaybackFileType, index)
    }

    /**
     * Callbacks for a song other than the one last started here are ignored. Otherwise the
     * displayed accompaniment flag is recomputed from the track the player actually switched to.
     */
    private fun handleAudioTrackChanged(
        songId: String,
        index: Int
    ) {
        if (songId != currentPlaybackSongId) return
        viewModel.updateOpenBanZou(
            KtvTrackPreferencePolicy.displayAfterActualTrackChanged(
                currentPlaybackFileType,
                viewModel.openBanZou.value,
                index
            )
        )
    }

    private fun syncTrackDisplay(openBanZou: Boolean) {
        viewModel.updateOpenBanZou(openBanZou)
    }

    /**
     * Asks the host for the track count, lets the policy refuse the switch for this file type,
     * then selects the index mapped from the new preference. Only a result of 0 updates both the
     * preferred and the displayed flag; on failure a toast is shown and the preference stays as it
     * was.
     */
    private fun updateTrackSelection(nextOpenBanZou: Boolean) {
        val trackCount = getAudioTrackNumberCompat()
        if (KtvTrackPreferencePolicy.shouldBlockSwitch(currentPlaybackFileType, trackCount)) {
            ToastUtils.showToast("当前歌曲不支持切换")
            return
        }

        val currentOpenBanZou = viewModel.preferredOpenBanZou.value
        val targetTrackIndex = KtvTrackPreferencePolicy.trackIndexForPreference(nextOpenBanZou)
        val result = selectAudioTrackCompat(targetTrackIndex)
        if (result == 0) {
            val updatedOpenBanZou =
                KtvTrackPreferencePolicy.preferenceAfterSwitchResult(
                    currentOpenBanZou,
                    targetTrackIndex,
                    result
                )
            viewModel.updatePreferredOpenBanZou(updatedOpenBanZou)
            viewModel.updateOpenBanZou(updatedOpenBanZou)
        } else {
            ToastUtils.showToast("切换失败")
        }
    }

    /**
     * STARTED marks the session as touched, which holds back pending position actions. ENDED and
     * CANCELLED release the parent, save the current position when the session asks for it, then
     * request the follow-up action, which also retries any action held during the touch.
     */
    internal fun handleMusicWidgetDragEvent(event: MusicWidgetDragEvent) {
        when (event.phase) {
            MusicWidgetDragPhase.STARTED -> {
                musicWidgetPositionSession.onTouchStarted()
                dragListener?.dragLayoutTouch(true)
            }

            MusicWidgetDragPhase.ENDED,
            MusicWidgetDragPhase.CANCELLED -> {
                dragListener?.dragLayoutTouch(false)
                val touchResult = musicWidgetPositionSession.onTouchFinished(
                    wasDragged = event.wasDragged,
                    wasCancelled = event.phase == MusicWidgetDragPhase.CANCELLED
                )
                if (touchResult.shouldSave) {
                    musicWidgetView?.currentAbsolutePosition()?.let(musicWidgetPositionStore::write)
                }
                requestMusicWidgetPositionAction(touchResult.positionAction)
            }
        }
    }

    /**
     * NONE keeps an existing pending action but still triggers a retry, so callers can use it just
     * to apply what is waiting.
     */
    internal fun requestMusicWidgetPositionAction(action: MusicWidgetPositionAction) {
        if (action != MusicWidgetPositionAction.NONE) {
            pendingMusicWidgetPositionAction = action
        }
        applyPendingMusicWidgetPosition()
    }

    internal fun syncPlayStateIfRNReady(snapshot: MusicPlayStateSnapshot) {
        listener?.takeIf { it.isMusicRNReady }?.syncPlayState(snapshot)
    }

    private fun requestCloseSong() {
        logUiFlow("request_close_song", null)
        val sceneId = resolveSceneId(viewModel.songPlayListFlow.value, isProom)
        if (sceneId.isEmpty()) return

        val controlReport = KtvCopyrightReportManager.buildReportSongJsonIfNeeded(
            reason = CopyrightFinishReason.CLOSE,
            expectedSongId = viewModel.songingFlow.value?.song?.song_id.orEmpty()
        )

        viewLifecycleOwner.lifecycleScope.launch {
            // Fully qualified so the call resolves to the package-level requestCloseSong and not
            // this member.
            com.bralefen.musicplayer.fragment.requestCloseSong(sceneId, controlReport, this@MusicFragment)
            listener?.closeRequested()
        }
    }

    /**
     * Both ids must be non-empty; the current song is reported with reason NEXT and the request
     * runs in the fragment lifecycle scope.
     */
    private fun requestFlashSong(
        sceneId: String,
        orderId: String
    ) {
        logUiFlow("request_flash_song", "sceneId=$sceneId,orderId=$orderId")
        if (sceneId.isEmpty() || orderId.isEmpty()) return

        val controlReport = KtvCopyrightReportManager.buildReportSongJsonIfNeeded(
            reason = CopyrightFinishReason.NEXT,
            expectedSongId = viewModel.songingFlow.value?.song?.song_id.orEmpty()
        )

        lifecycleScope.launch {
            RequestFlashSongAction(sceneId, orderId, controlReport).execute()
        }
    }

    /**
     * Outside proom mode the local player resumes first, then the server request is sent; in proom
     * mode only the server request is sent. Without a scene id only the local step happens.
     */
    private fun requestResumeSong() {
        logUiFlow("request_resume_song", null)
        if (!isProom) {
            resumeMusicPlayback()
        }
        val sceneId = resolveSceneId(viewModel.songPlayListFlow.value, isProom)
        if (sceneId.isEmpty()) return

        lifecycleScope.launch {
            RequestResumeSongAction(sceneId).execute()
        }
    }

    /**
     * Same order as resume: a local pause outside proom mode, then the server request if a scene
     * id exists.
     */
    private fun requestPauseSong() {
        logUiFlow("request_pause_song", null)
        if (!isProom) {
            pauseMusicPlayback()
        }
        val sceneId = resolveSceneId(viewModel.songPlayListFlow.value, isProom)
        if (sceneId.isEmpty()) return

        lifecycleScope.launch {
            RequestPauseSongAction(sceneId).execute()
        }
    }

    private fun requestNextSong(procType: String) {
        if (procType == "manual" && hasOnlyOneSongInQueue()) {
            logUiFlow("request_next_song_blocked", "procType=$procType,reason=onlyOneSong")
            ToastUtils.showToast("已经是最后一首歌曲啦")
            return
        }
        logUiFlow("request_next_song", "procType=$procType")
        val sceneId = resolveSceneId(viewModel.songPlayListFlow.value, isProom)
        if (sceneId.isEmpty()) return

        val controlReport = KtvCopyrightReportManager.buildReportSongJsonIfNeeded(
            reason = if (procType == "end") CopyrightFinishReason.COMPLETE else CopyrightFinishReason.NEXT,
            expectedSongId = viewModel.songingFlow.value?.song?.song_id.orEmpty()
        )

        lifecycleScope.launch {
            RequestNextSongAction(sceneId, procType, controlReport).execute()
        }
    }

    /**
     * True only for exactly one entry; a null list or an empty list counts as size 0 and returns
     * false.
     */
    private fun hasOnlyOneSongInQueue(): Boolean {
        return (viewModel.songPlayListFlow.value?.play_list?.size ?: 0) == 1
    }

    /**
     * A blocked tap does not move lastOperationTime: with taps at 0 ms, 600 ms and 1000 ms, the
     * second is refused and the third is accepted, because 1000 - 0 is not below 1000.
     */
    private fun checkFrequencyLimit(): Boolean {
        val now = System.currentTimeMillis()
        if (now - lastOperationTime < 1000) {
            logUiFlow("frequency_limit_blocked", "deltaMs=${now - lastOperationTime}")
            return false
        }
        lastOperationTime = now
        return true
    }

    /**
     * Delegates to the policy, giving it the position store reader so it can look up a saved
     * position for the role.
     */
    internal fun resolveMusicWidgetInitialDisplay(
        roleState: MusicRoomRoleState
    ): MusicWidgetInitialDisplayState {
        return MusicWidgetInitialDisplayPolicy.resolve(
            roleState,
            musicWidgetPositionStore::read
        )
    }

    /**
     * Returns true and reports the old song finished with NEXT when this user was the last
     * recorded singer and the sync shows a new song, no song, a "stop" status, or the same song
     * still playing under another uid. E.g. old s1 by uid A, thisUid A and new song s2 gives
     * songChanged, so it reports. An empty old song or another old singer returns false.
     */
    internal fun reportOwnedSongEndedBySync(
        thisUid: String,
        newSongId: String,
        newPlayUid: String,
        newStatus: String
    ): Boolean {
        val oldSongId = viewModel.oldSongId
        val oldPlayUid = viewModel.oldPlayUid
        if (oldSongId.isEmpty() || oldPlayUid != thisUid) {
            return false
        }

        val songChanged = newSongId.isNotEmpty() && newSongId != oldSongId
        val songCleared = newSongId.isEmpty()
        val statusStopped = newStatus == "stop"
        val ownershipChanged = newStatus == PLAY_STATUS && newSongId == oldSongId && newPlayUid != thisUid

        if (!songChanged && !songCleared && !statusStopped && !ownershipChanged) {
            return false
        }

        logUiFlow(
            "owned_song_finish_by_sync",
            "isProom=$isProom,oldSongId=$oldSongId,oldPlayUid=$oldPlayUid,newSongId=$newSongId,newPlayUid=$newPlayUid,newStatus=$newStatus"
        )
        KtvCopyrightReportManager.finishAndReportCurrentSongIfNeeded(
            CopyrightFinishReason.NEXT,
            oldSongId
        )
        return true
    }

    /**
     * Show-mode handling: records whether this user is the singer, stops local playback if not,
     * and skips a restart when the same song is already playing for the same singer; otherwise it
     * starts playback.
     */
    private fun handleShowSongingPlay(
        myPlayUid: String,
        songId: String,
        playUid: String
    ) {
        logMessage(TAG, "handleShowSongingPlay() start, thisUid=$myPlayUid, songId=$songId, playUid=$playUid")
        val isTargetUser = playUid == myPlayUid
        viewModel.updatePlayingAsMe(isTargetUser)
        if (!isTargetUser) {
            logMessage(
                TAG,
                "handleShowSongingPlay() stop local music because current user is not singer, songId=$songId, playUid=$playUid"
            )
            stopMusicPlayback()
            return
        }
        if (shouldSkipRestartForPlayStatus(songId, playUid)) {
            logMessage(
                TAG,
                "handleShowSongingPlay() skip restart because only play_mode changed, songId=$songId, playUid=$playUid"
            )
            return
        }
        startCurrentSongingPlayback(songId, "show_play")
    }

    /**
     * Proom counterpart of handleShowSongingPlay with the same checks; only the reason passed to
     * the start call differs.
     */
    private fun handleProomSongingPlay(
        myPlayUid: String,
        songId: String,
        playUid: String
    ) {
        val isCurrentUser = playUid == myPlayUid
        logMessage(TAG, "handleProomSongingPlay() start, thisUid=$myPlayUid, songId=$songId, playUid=$playUid")
        viewModel.updatePlayingAsMe(playUid == myPlayUid)
        if (!isCurrentUser) {
            stopMusicPlayback()
            return
        }
        if (shouldSkipRestartForPlayStatus(songId, playUid)) {
            logMessage(
                TAG,
                "handleProomSongingPlay() skip restart because only play_mode changed, songId=$songId, playUid=$playUid"
            )
            return
        }
        startCurrentSongingPlayback(songId, "proom_owner_play")
    }

    internal fun handleSongingPlayStatus(myPlayUid: String, songId: String, playUid: String) {
        if (isProom) {
            handleProomSongingPlay(myPlayUid, songId, playUid)
        } else {
            handleShowSongingPlay(myPlayUid, songId, playUid)
        }
    }

    /**
     * True only when the last recorded status was PLAY_STATUS, the player is playing and both song
     * id and player uid are unchanged; any mismatch restarts playback.
     */
    private fun shouldSkipRestartForPlayStatus(songId: String, playUid: String): Boolean {
        return lastSongingStatus == PLAY_STATUS &&
            viewModel.isPlaying.value &&
            viewModel.oldSongId == songId &&
            viewModel.oldPlayUid == playUid
    }

    /**
     * Starts from a local file when one exists, or else asks for a fallback download tied to the
     * play-list scene. The token is bumped before the file check, so even a local start turns any
     * earlier download request stale.
     */
    private fun startCurrentSongingPlayback(songId: String, reason: String) {
        if (songId.isEmpty()) {
            logMessage(TAG, "startCurrentSongingPlayback() blocked because songId is empty, reason=$reason")
            return
        }

        val requestToken = songingPlaybackRequestToken.incrementAndGet()
        val localAudioPath = MusicHelper.getAudioFilePath(musicStorageContext, songId)
        if (localAudioPath.isNotEmpty()) {
            startCurrentSongingPlaybackWithPath(songId, reason, localAudioPath)
            return
        }

        val sceneId = resolveSceneId(viewModel.songPlayListFlow.value, isProom)
        // Without a scene id there is nothing to download against, so playback does not start and
        // nothing is retried here.
        if (sceneId.isEmpty()) {
            logMessage(
                TAG,
                "startCurrentSongingPlayback() local audio missing and sceneId is empty, reason=$reason, songId=$songId"
            )
            return
        }

        logMessage(
            TAG,
            "startCurrentSongingPlayback() local audio missing, request fallback download, reason=$reason, songId=$songId, sceneId=$sceneId, token=$requestToken"
        )
        MusicHelper.startFallbackSongAudioDownload(
            musicStorageContext,
            viewLifecycleOwner.lifecycleScope,
            songId,
            reason,
            sceneId,
            requestToken,
            { isCurrentSongingPlaybackRequest(songId, requestToken) },
            { downloadedPath ->
                startCurrentSongingPlaybackWithPath(songId, reason, downloadedPath)
            }
        )
    }

    /**
     * Both checks must hold: no newer start has bumped the token, and the song being sung is still
     * the one requested.
     */
    private fun isCurrentSongingPlaybackRequest(songId: String, requestToken: Int): Boolean {
        return songingPlaybackRequestToken.get() == requestToken &&
            viewModel.songingFlow.value?.song?.song_id == songId
    }

    private fun startCurrentSongingPlaybackWithPath(songId: String, reason: String, playPath: String) {
        val declaredFileType = viewModel.songingFlow.value?.song?.file_type
        currentPlaybackFileType = KtvTrackPreferencePolicy.resolvePlaybackFileType(playPath, declaredFileType)
        currentPlaybackSongId = songId
        val playbackSelection =
            KtvTrackPreferencePolicy.playbackSelection(currentPlaybackFileType, viewModel.preferredOpenBanZou.value)
        prepareCopyrightSongMeta(songId, playbackSelection, 0L)
        logMessage(
            TAG,
            "startCurrentSongingPlayback() reason=$reason, songId=$songId, playPath=$playPath, declaredFileType=$declaredFileType, resolvedFileType=$currentPlaybackFileType, defaultTrackIndex=${playbackSelection.trackIndex}, preferredOpenBanZou=${viewModel.preferredOpenBanZou.value}, displayOpenBanZou=${playbackSelection.openAccompaniment}, isProom=$isProom, isPlaying=${viewModel.isPlaying.value}, isPlayingAsMe=${viewModel.isPlayingAsMe.value}"
        )
        syncTrackDisplay(playbackSelection.openAccompaniment)
        startMusicPlayback(songId, playPath, 0, playbackSelection.trackIndex, true)
        refreshMusicIfRNReady()
    }

    /**
     * The session scene id prefers the play-list id, then the songing id, then the fallback; e.g.
     * no play list and proomid 7 in proom mode gives a session id starting "7_". The requested
     * start position is clamped at 0 before reporting.
     */
    private fun prepareCopyrightSongMeta(
        songId: String,
        playbackSelection: KtvTrackPreferencePolicy.PlaybackTrackSelection,
        startPos: Long
    ) {
        if (songId.isEmpty()) {
            logMessage(TAG, "prepareCopyrightSongMeta() skipped because songId is empty")
            return
        }

        val songingBean = viewModel.songingFlow.value
        val playListSceneId = resolveSceneId(viewModel.songPlayListFlow.value, isProom)
        val songingSceneId = resolveSongingSceneId(songingBean)
        val sessionSceneId =
            when {
                playListSceneId.isNotEmpty() -> playListSceneId
                songingSceneId.isNotEmpty() -> songingSceneId
                else -> COPYRIGHT_SESSION_SCENE_FALLBACK
            }
        val fileType = songingBean?.song?.file_type.orEmpty()
        val copyrightMediaType = playbackSelection.copyrightMediaType

        logMessage(
            TAG,
            "prepareCopyrightSongMeta() songId=$songId,sessionSceneId=$sessionSceneId,playListSceneId=$playListSceneId,songingSceneId=$songingSceneId,reportSceneId=$COPYRIGHT_REPORT_SCENE_ID,fileType=$fileType,resolvedFileType=$currentPlaybackFileType,defaultTrackIndex=${playbackSelection.trackIndex},mediaType=$copyrightMediaType,audioTrackCount=${playbackSelection.reportedAudioTrackCount},startPos=$startPos,isProom=$isProom"
        )

        MusicManager.updateCopyrightMeta(
            CopyrightSongMeta(
                sessionId = buildCopyrightSessionId(sessionSceneId, songId),
                songId = songId,
                fileType = fileType,
                sceneId = COPYRIGHT_REPORT_SCENE_ID,
                terminalId = COPYRIGHT_TERMINAL_ID_MOBILE,
                mediaType = copyrightMediaType,
                audioTrackCount = playbackSelection.reportedAudioTrackCount,
                requestedStartPositionMs = startPos.coerceAtLeast(0)
            )
        )
    }

    /**
     * Callbacks to the ancestor or activity hosting the RN side; isMusicRNReady gates refreshMusic
     * and syncPlayState, while the other calls are made whenever a Listener exists.
     */
    interface Listener {
        val isMusicRNReady: Boolean

        fun openMusicDialog(isHostRole: Boolean, isPlayingAsMe: Boolean)

        fun closeRequested()

        fun refreshMusic()

        fun syncPlayState(snapshot: MusicPlayStateSnapshot)

        fun getPlayMode(playMode: String)

        fun getVolume()

        fun onChangeOfIdentity(
            isHostRole: Boolean,
            isPlayingAsMe: Boolean
        )
    }

    /**
     * Receives true when a widget drag starts and false when it ends, is cancelled or the view is
     * destroyed during a touch.
     */
    fun interface DragListener {
        fun dragLayoutTouch(moving: Boolean)
    }

    /**
     * Used only when no shared view model owner was found; it reads runtimeProvider, so it must
     * not be called before onAttach.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() {
        val application: Application = requireApplication()
        return MusicWidgetViewModelFactory(
            runtimeProvider = runtimeProvider,
            isProom = isProom,
            application = application
        )
    }

    companion object {
        const val TAG = "MusicFragment"

        const val KEY_IS_PROOM = "key_is_proom"
        const val KEY_IS_HOST_ROLE = "key_is_host_role"
        private const val PLAY_STATUS = "play"

        /**
         * Exact match on both values; null for either one returns false.
         */
        internal fun isMusicClearEvent(module: String?, action: String?): Boolean {
            return module == "music" && action == "clear"
        }

        /**
         * Proom mode uses prid and other modes use liveid; e.g. prid 15 gives "15", while null, 0
         * or a negative id give "", which the request methods treat as "do not send".
         */
        internal fun resolveSceneId(
            playListBean: PlayListBean?,
            isProom: Boolean
        ): String {
            if (playListBean == null) return ""

            val sceneId = if (isProom) {
                playListBean.prid
                    ?.takeIf { it > 0 }
                    ?.toString()
            } else {
                playListBean.liveid
                    ?.takeIf { it > 0 }
                    ?.toString()
            }

            return sceneId.orEmpty()
        }

        /**
         * JvmOverloads gives Java callers a one-argument overload in which isHostRole defaults to
         * true, while a fragment created without arguments reads the role as false.
         */
        @JvmStatic
        @JvmOverloads
        fun newInstance(
            isProom: Boolean,
            isHostRole: Boolean = true
        ) = MusicFragment().apply {
            arguments =
                Bundle().apply {
                    putBoolean(KEY_IS_PROOM, isProom)
                    putBoolean(KEY_IS_HOST_ROLE, isHostRole)
                }
        }
    }
}
