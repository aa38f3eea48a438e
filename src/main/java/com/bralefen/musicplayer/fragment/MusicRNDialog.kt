/*
 * Hosts a React Native music page inside a full-screen dialog fragment and pushes native music
 * state to the JS side as events. onAttach finds a MusicRuntimeProvider by walking up the parent
 * fragments and then the activity. onViewCreated either reuses the child RN fragment found by tag
 * or creates one with initial bundle props, then starts collecting the provider's command and
 * state flows. Those flows feed sendEvent, which turns each MusicDialogEvent into a WritableMap
 * tagged with its action and delivers it to the live child fragment. The back key and mask taps go
 * to the listener instead of dismissing the dialog here, and showDialog lets the show gate choose
 * between committing a transaction, re-showing, or ignoring the request.
 */
package com.bralefen.musicplayer.fragment

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import com.engine.logfile.logMessage
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.bralefen.base.rn.HjRNFragment
import com.bralefen.musicplayer.R
import com.bralefen.musicplayer.api.MusicAudienceRequestEntryState
import com.bralefen.musicplayer.api.MusicCommand
import com.bralefen.musicplayer.api.MusicDialogAction
import com.bralefen.musicplayer.api.MusicDialogEvent
import com.bralefen.musicplayer.api.MusicDialogEvents
import com.bralefen.musicplayer.api.MusicPlayStateSnapshot
import com.bralefen.musicplayer.api.MusicRuntimeProvider
import com.bralefen.musicplayer.api.MusicVoiceSeat
import com.bralefen.musicplayer.internal.repeatMusicAfterResume
import com.bralefen.musicplayer.api.MusicAudienceRequestContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.StateFlow

/**
 * 音乐播放器 RN Dialog
 *
 * 原生控制层面：
 * - 创建容器 Dialog（返回键、点击遮罩关闭）
 * - 根据 isProom + isWatch 选择对应的 RN 页面
 * - 通过 EVENT_NAME 事件向 RN 发送数据
 */
class MusicRNDialog : DialogFragment() {

    // ==================== 常量 ====================
    
    companion object {
        /**
         * Used to find and replace the child RN fragment in childFragmentManager; TAG exposes the
         * same value for logging and callers.
         */
        private const val MUSIC_RN_TAG = "MusicRNDialog"
        
        const val TAG = MUSIC_RN_TAG
        
        // Args keys
        const val KEY_SCENE_ID = "key_scene_id"
        /**
         * Each key is written by newInstance and read back once by the matching lazy property
         * below.
         */
        const val KEY_IS_PROOM = "key_is_proom"
        const val KEY_IS_HOST_ROLE = "key_is_host_role"
        const val KEY_IS_ME = "key_is_me"
        const val KEY_IS_WATCH = "key_is_watch"


        const val MUSIC_DOWNLOAD_STATUS_DOWNLOADING = "has_downloading"
        const val MUSIC_DOWNLOAD_STATUS_COMPLETED = "all_completed"


        /**
         * JS 侧统一事件名
         * 通过 payload.action 区分事件
         */
        const val EVENT_NAME = "MusicCallBack"
        
        /**
         * 创建 MusicRNDialog 实例
         *
         * @param sceneId 场景ID
         */
        fun newInstance(
            sceneId: String,
            isProom: Boolean
        ): MusicRNDialog {
            // The short overload always passes true for host role and playingAsMe and leaves
            // KEY_IS_WATCH unset, so isWatch reads false.
            return MusicRNDialog().apply {
                arguments = Bundle().apply {
                    putString(KEY_SCENE_ID, sceneId)
                    putBoolean(KEY_IS_PROOM, isProom)
                    putBoolean(KEY_IS_HOST_ROLE, true)
                    putBoolean(KEY_IS_ME, true)
                }
            }
        }
        
        /**
         * 创建 MusicRNDialog 实例（完整参数版）
         *
         * @param sceneId 场景ID
         */
        fun newInstance(
            sceneId: String,
            isProom: Boolean,
            isHostRole: Boolean,
            isPlayingAsMe: Boolean,
            isWatch: Boolean
        ): MusicRNDialog {
            return MusicRNDialog().apply {
                arguments = Bundle().apply {
                    putString(KEY_SCENE_ID, sceneId)
                    putBoolean(KEY_IS_PROOM, isProom)
                    putBoolean(KEY_IS_HOST_ROLE, isHostRole)
                    putBoolean(KEY_IS_ME, isPlayingAsMe)
                    putBoolean(KEY_IS_WATCH, isWatch)
                }
            }
        }
    }
    
    // ==================== 懒加载参数 ====================
    
    private val sceneId: String by lazy {
        // Without arguments or the key, sceneId is the empty string.
        arguments?.getString(KEY_SCENE_ID) ?: ""
    }
    
    /** true=语音房页面，false=直播页面 */
    private val isProom: Boolean by lazy {
        // getBoolean already returns false for a missing key, so the elvis only covers a null
        // arguments bundle.
        arguments?.getBoolean(KEY_IS_PROOM) ?: false
    }

    /** true=主播视角，false=观众视角 */
    private val isHostRole: Boolean by lazy {
        arguments?.getBoolean(KEY_IS_HOST_ROLE) ?: false
    }

    private val isPlayingAsMe: Boolean by lazy {
        arguments?.getBoolean(KEY_IS_ME) ?: false
    }

    /** true=观众点歌页 */
    private val isWatch: Boolean by lazy {
        arguments?.getBoolean(KEY_IS_WATCH) ?: false
    }
    
    // ==================== RN 相关 ====================
    
    private var musicRNFragment: HjRNFragment? = null
    /**
     * Records the committed add in onCreate and is reset in onDestroyView; its decision drives
     * every branch of showDialog.
     */
    private val showGate = MusicRNDialogShowGate()
    /**
     * Together with lastSentArgsSnapshot this holds the last delivered payload for SyncPlayState
     * de-duplication; both are cleared in onDestroyView.
     */
    private var lastSentAction: EventAction? = null
    private var lastSentArgsSnapshot: Any? = null
    /**
     * Set in onAttach and cleared in onDetach; while it is null the observer blocks return without
     * collecting anything.
     */
    internal var musicRuntimeProvider: MusicRuntimeProvider? = null

    private fun buildRnLogMessage(stage: String, detail: String?): String {
        // An empty detail is treated like null, so no empty detail={} block is logged.
        val localDetail = detail?.takeIf { it.isNotEmpty() }
        return buildString {
            append("stage=$stage")
            append(",threadId=${Thread.currentThread().id}")
            append(
                ",state={sceneId=$sceneId,isProom=$isProom,isHostRole=$isHostRole,isPlayingAsMe=$isPlayingAsMe,isWatch=$isWatch,hasFragment=${musicRNFragment != null},isAdded=$isAdded}"
            )
            if (localDetail != null) {
                append(",detail={$localDetail}")
            }
        }
    }

    /**
     * Returns a child fragment only while it is added and still has an activity, so events never
     * target a detached fragment.
     */
    private fun findActiveMusicRNFragment(): HjRNFragment? {
        if (!isAdded) {
            logRnFlow("findActiveFragmentSkipped", "reason=dialogNotAttached")
            return null
        }
        // A tag lookup also finds a child fragment that the child manager restored itself, and the
        // cache is updated to point at it.
        val reusedFragment = childFragmentManager.findFragmentByTag(MUSIC_RN_TAG) as? HjRNFragment
        if (reusedFragment?.isAdded == true && reusedFragment.activity != null) {
            musicRNFragment = reusedFragment
            return reusedFragment
        }
        // Falls back to the cached reference when the tag lookup fails, under the same
        // added-and-attached check.
        musicRNFragment?.takeIf { it.isAdded && it.activity != null }?.let { return it }
        return null
    }

    /**
     * Lets callers check whether an event sent now would be delivered rather than dropped.
     */
    fun isEventTargetReady(): Boolean = findActiveMusicRNFragment() != null

    internal fun logRnFlow(stage: String, detail: String? = null) {
        logMessage(TAG, buildRnLogMessage(stage, detail))
    }

    /**
     * Rebuilds nested maps with String keys and lists element by element, so two payloads can be
     * compared with ==; for example {a={1=x}} becomes {a={"1"=x}}.
     */
    private fun normalizeValue(value: Any?): Any? {
        return when (value) {
            is Map<*, *> -> value.entries.associate { (key, nestedValue) ->
                key.toString() to normalizeValue(nestedValue)
            }
            is List<*> -> value.map { normalizeValue(it) }
            else -> value
        }
    }

    private fun observeMusicCommands() {
        // Collection runs inside repeatMusicAfterResume on the view lifecycle, so it is tied to
        // the view and not to the fragment.
        viewLifecycleOwner.repeatMusicAfterResume(Lifecycle.State.CREATED) {
            val provider = musicRuntimeProvider ?: return@repeatMusicAfterResume
            val flow = provider.musicCommandFlow ?: return@repeatMusicAfterResume
            flow.collect { command ->
                when (command) {
                    is MusicCommand.DownloadStatus -> {
                        // Empty status strings are dropped before they reach the listener.
                        if (command.status.isNotEmpty()) {
                            logRnFlow("downloadStatus", "status=${command.status}")
                            listener?.downloadStatus(command.status)
                        }
                    }
                    MusicCommand.GetTotal -> {
                        // Reads the current value of the request state flow instead of waiting for
                        // a new emission; a missing provider or flow gives a total of 0.
                        val provider = musicRuntimeProvider
                        val state = provider?.musicRequestStateFlow?.value
                        sendEvent(MusicDialogEvents.getTotal(state?.total ?: 0))
                    }
                    else -> Unit
                }
            }
        }
    }

    private fun observeRuntimeState() {
        viewLifecycleOwner.repeatMusicAfterResume(Lifecycle.State.CREATED) {
            // Voice seat updates are only sent for the audience request page.
            if (isWatch) {
                val runtime = musicRuntimeProvider ?: return@repeatMusicAfterResume
                // Null contexts are skipped, and in Proom mode seats are filtered against the
                // entry state as each context is emitted.
                runtime.musicAudienceRequestContextFlow.filterNotNull().filterOrderableVoiceSeatsAtEmission(
                    runtime.musicAudienceRequestEntryStateFlow,
                    isProom
                ).collect { context ->
                    sendEvent(MusicDialogEvents.updateVoiceSeats(context))
                }
            }
        }
        // Every request state emission is forwarded as GetTotal, in addition to the totals sent in
        // response to MusicCommand.GetTotal.
        viewLifecycleOwner.repeatMusicAfterResume(Lifecycle.State.CREATED) {
            val runtime = musicRuntimeProvider ?: return@repeatMusicAfterResume
            val requestStateFlow = runtime.musicRequestStateFlow ?: return@repeatMusicAfterResume
            requestStateFlow.collect { state ->
                sendEvent(MusicDialogEvents.getTotal(state.total))
            }
        }
    }

    /**
     * Builds the Bundle form used for the initial RN props; voiceSeatsToWritableArray uses the
     * same keys for later events, so the two must stay in step.
     */
    private fun voiceSeatsToBundles(voiceSeats: List<MusicVoiceSeat>): ArrayList<Bundle> {
        return ArrayList(voiceSeats.map { seat ->
            Bundle().apply {
                putString("id", seat.id)
                putString("uid", seat.uid)
                putString("name", seat.name)
                putString("avatar", seat.avatar)
                putString("seat", seat.seat)
                putString("seatLabel", seat.seatLabel)
                putString("role", seat.role)
                putBoolean("isHost", seat.isHost)
            }
        })
    }

    private fun voiceSeatsToWritableArray(voiceSeats: List<MusicVoiceSeat>): WritableArray {
        val array = Arguments.createArray()
        voiceSeats.forEach { seat ->
            array.pushMap(Arguments.createMap().apply {
                putString("id", seat.id)
                putString("uid", seat.uid)
                putString("name", seat.name)
                putString("avatar", seat.avatar)
                putString("seat", seat.seat)
                putString("seatLabel", seat.seatLabel)
                putString("role", seat.role)
                putBoolean("isHost", seat.isHost)
            })
        }
        return array
    }

    /**
     * Only non-null fields are written, so JS receives just what the snapshot carries; durations
     * are narrowed to Int with toInt().
     */
    private fun MusicPlayStateSnapshot.writeTo(args: WritableMap) {
        songName?.let { args.putString("songName", it) }
        nickname?.let { args.putString("nickname", it) }
        isPlaying?.let { args.putBoolean("isPlaying", it) }
        duration?.let { args.putInt("duration", it.toInt()) }
        totalDuration?.let { args.putInt("totalDuration", it.toInt()) }
        playingAsMe?.let { args.putBoolean("playingAsMe", it) }
    }
    
    // ==================== Dialog 配置 ====================
    
    override fun getTheme(): Int = R.style.MusicRNDialogTheme

    override fun onAttach(context: Context) {
        super.onAttach(context)
        var provider: MusicRuntimeProvider? = null
        var fragment: Fragment? = this.parentFragment

        // The nearest ancestor fragment that implements MusicRuntimeProvider wins, and the
        // activity is tried only when no ancestor does.
        while (fragment != null && provider == null) {
            provider = fragment as? MusicRuntimeProvider
            fragment = fragment.parentFragment
        }

        if (provider == null) {
            provider = activity as? MusicRuntimeProvider
        }

        musicRuntimeProvider = provider
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Tells the show gate that the add transaction took effect, which it can weigh on later
        // show requests.
        showGate.onFragmentAddCommitted()
        logRnFlow("onCreate")
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Uses the theme from getTheme, and the soft input mode keeps the keyboard from resizing
        // the window.
        val dialog = Dialog(requireContext(), theme)
        dialog.window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING or WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
        )
        // 通过 OnKeyListener 在返回键 ACTION_UP 时拦截并请求关闭
        dialog.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK &&
                event.action == KeyEvent.ACTION_UP) {
                // Only ACTION_UP of the back key is handled. Consuming it keeps the default back
                // handling from cancelling the dialog, so closing is left to the listener.
                logRnFlow("onBackPressed")
                listener?.onCloseRN()
                true
            } else {
                false
            }
        }
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_music_rn, container, false)
    }
    
    override fun onStart() {
        super.onStart()
        // 全屏显示
        dialog?.window?.apply {
            // The window fills the screen with a transparent background, so the inflated root view
            // acts as the tappable mask around the RN content.
            setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT
            )
            setGravity(Gravity.BOTTOM)
            // 设置背景为透明
            setBackgroundDrawableResource(android.R.color.transparent)

            setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING or WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
            )
        }
    }

    /**
     * Resetting the gate, the cached fragment and the dedupe snapshot means a recreated view never
     * has its first SyncPlayState suppressed by an older payload.
     */
    override fun onDestroyView() {
        logRnFlow("onDestroyView")
        showGate.reset()
        musicRNFragment = null
        lastSentAction = null
        lastSentArgsSnapshot = null
        super.onDestroyView()
    }
    
    override fun onDetach() {
        // Clearing the provider stops later observer blocks from reaching the old host.
        musicRuntimeProvider = null
        super.onDetach()
    }
    
    // ==================== View 初始化 ====================
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Started before the reuse check, so commands are observed on both the reuse path and the
        // create path.
        observeMusicCommands()

        // 点击遮罩关闭
        view.setOnClickListener {
            logRnFlow("onMaskClick")
            // Clicks that reach the root view count as mask taps and ask the listener to close.
            listener?.onCloseRN()
        }

        // On reuse no transaction is made; the existing fragment keeps the props it was created
        // with, and only the state observers are started again.
        val existingFragment = findActiveMusicRNFragment()
        if (existingFragment != null) {
            logRnFlow("reuseExistingRnFragment")
            musicRNFragment = existingFragment
            observeRuntimeState()
            return
        }

        // 构建参数
        val transaction = childFragmentManager.beginTransaction()
        val runtime = musicRuntimeProvider
        // Initial props come from the flows' current values; without a provider the seat list is
        // empty and the entry state is default.
        val context = runtime?.musicAudienceRequestContextFlow?.value
        val voiceSeats = context?.voiceSeats.orEmpty()
        val requestState = runtime?.musicAudienceRequestEntryStateFlow?.value ?: MusicAudienceRequestEntryState()
        // Uses the same filter as the emission-time path, so initial seats and later updates
        // agree.
        val filteredVoiceSeats = filterOrderableVoiceSeats(voiceSeats, requestState, isProom)

        // isWatch takes priority over isProom: isWatch=true with isProom=false still opens
        // AudienceMusicRequestPage, and both false opens LiveMusicPlayerPage.
        val rnTab = if (isWatch) {
            "AudienceMusicRequestPage"
        } else if (isProom) {
            "VoiceRoomMusicPlayerPage"
        } else {
            "LiveMusicPlayerPage"
        }

        val horizontalArguments = Bundle().apply {
            putString("scene_id", sceneId)
            putBoolean("hostRole", isHostRole)
            putBoolean("playingAsMe", isPlayingAsMe)
            // The audience page alone gets the mode, target uid and filtered seats; the mode is
            // passed under both isProom and isVoiceHall.
            if (isWatch) {
                putBoolean("isProom", isProom)
                putBoolean("isVoiceHall", isProom)
                putString("target_uid", context?.targetUserId.orEmpty())
                putParcelableArrayList("voiceSeats", voiceSeatsToBundles(filteredVoiceSeats))
            }
        }

        val reactFragment = HjRNFragment.newInstance(rnTab, horizontalArguments, null)
        musicRNFragment = reactFragment

        // The tag lets findActiveMusicRNFragment locate this fragment later, including after the
        // child manager recreates it.
        transaction.replace(R.id.music_rn_container, reactFragment!!, MUSIC_RN_TAG)
        transaction.commit()
        logRnFlow(
            "createRnFragment",
            "sceneId=$sceneId,isProom=$isProom,isHostRole=$isHostRole,isPlayingAsMe=$isPlayingAsMe"
        )
        observeRuntimeState()
    }

    // ==================== 发送 RN 事件 ====================

    fun sendEvent(event: MusicDialogEvent) {
        // Each action writes only its own fields, and null optional fields are left out. InitTab,
        // LiveEnded and CloseRequested carry nothing but the action name.
        val args = Arguments.createMap()
        when (event.action) {
            MusicDialogAction.Refresh -> event.sceneId?.let { args.putString("scene_id", it) }
            MusicDialogAction.ChangeIdentity -> event.playingAsMe?.let { args.putBoolean("playingAsMe", it) }
            MusicDialogAction.SyncPlayState -> event.playState?.let { it.writeTo(args) }
            MusicDialogAction.GetVolume -> event.volume?.let { args.putDouble("volume", it.toDouble()) }
            MusicDialogAction.GetPlayMode -> event.playMode?.let { args.putString("playMode", it) }
            MusicDialogAction.UpdateVoiceSeats -> {
                event.targetUserId?.let { args.putString("target_uid", it) }
                args.putArray("voiceSeats", voiceSeatsToWritableArray(event.voiceSeats.orEmpty()))
            }
            MusicDialogAction.GetTotal -> event.requestTotal?.let { args.putInt("total", it) }
            MusicDialogAction.InitTab,
            MusicDialogAction.LiveEnded,
            MusicDialogAction.CloseRequested -> Unit
        }
        // Maps by name, so every MusicDialogAction needs an EventAction of the same name;
        // otherwise valueOf throws IllegalArgumentException.
        sendEvent(args, EventAction.valueOf(event.action.name))
    }

    // ==================== 事件发送 ====================
    
    /**
     * 发送事件到 UI 层（JS 侧）
     *
     * 统一事件名 EVENT_NAME，通过 payload 中的 action 字段区分语义。
     * 参数比较去重：SyncPlayState 与上次 args 相同时不重复发送。
     */
    private fun sendEvent(args: WritableMap?, action: EventAction) {
        // The action is written before the snapshot is taken, so it is part of the payload that
        // gets compared.
        args?.putString("action", action.name)
        val normalizedArgs = normalizeValue(args?.toHashMap())
        // Only a SyncPlayState repeated with an equal normalized payload is skipped; every other
        // action is sent again even when identical.
        if (lastSentAction == action && lastSentArgsSnapshot == normalizedArgs) {
            // 仅 SyncPlayState 去重
            if (action == EventAction.SyncPlayState && lastSentAction == EventAction.SyncPlayState) {
                return
            }
        }
        // With no live child fragment the event is dropped and the snapshot is left unchanged, so
        // the same SyncPlayState can still be sent once a fragment is ready.
        val targetFragment = findActiveMusicRNFragment() ?: return
        // SyncPlayState events are left out of the log; all other actions are logged with their
        // args.
        if (action != EventAction.SyncPlayState) {
            logRnFlow("sendEvent", "action=${action.name},args=${args?.toHashMap()}")
        }
        targetFragment.sendEvent(EVENT_NAME, args)
        // The snapshot is updated only after a successful hand-off to the fragment.
        lastSentAction = action
        lastSentArgsSnapshot = normalizedArgs
    }
    
    // ==================== Dialog 显示 ====================
    
    fun showDialog(manager: FragmentManager, tag: String): MusicRNDialog {
        // True only when a different fragment already holds this tag; no fragment under the tag
        // gives false.
        val existsDifferentTag = manager.findFragmentByTag(tag)?.let { it != this } ?: false
        // The gate decides from whether the dialog is added, has a dialog, is showing, and whether
        // the tag is taken by another fragment.
        val action = showGate.onShowRequested(
            isAdded,
            dialog != null,
            dialog?.isShowing == true,
            existsDifferentTag
        )
        when (action) {
            MusicRNDialogShowAction.StartFragmentTransaction -> {
                logRnFlow("show", "action=$action,tag=$tag")
                // Commits the normal DialogFragment add transaction; onCreate then reports the
                // commit to the gate.
                super.show(manager, tag)
            }
            MusicRNDialogShowAction.ShowExistingDialog -> {
                logRnFlow("show", "action=$action,tag=$tag")
                // Shows the existing dialog again without a new fragment transaction.
                dialog?.show()
            }
            MusicRNDialogShowAction.Ignore -> {
                // Logs every input the gate saw so a skipped show can be explained.
                logRnFlow(
                    "showSkipped",
                    "action=$action,tag=$tag,isAdded=$isAdded,hasDialog=${dialog != null},dialogShowing=${dialog?.isShowing == true},differentFragmentWithTag=$existsDifferentTag"
                )
            }
        }
        return this
    }
    
    // ==================== Listener ====================
    
    private enum class EventAction {
        Refresh,
        ChangeIdentity,
        SyncPlayState,
        GetVolume,
        GetPlayMode,
        InitTab,
        LiveEnded,
        CloseRequested,
        /** 同步麦位列表 */
        UpdateVoiceSeats,
        /** 同步点歌总数 */
        GetTotal,
    }

    /**
     * Receives close requests from the back key and mask taps, and non-empty download statuses
     * from the command flow.
     */
    interface MusicRNListener {
        /**
         * 请求关闭时的回调
         */
        fun onCloseRN()

        /**
         * 下载状态回调
         * @param status 下载状态
         */
        fun downloadStatus(status: String)
    }

    /**
     * When this is null, close requests and download statuses are silently dropped.
     */
    var listener: MusicRNListener? = null

}

/**
 * In Proom mode, keeps only the seats whose uid belongs to a request target with a valid orderable flag.
 */
internal fun filterOrderableVoiceSeats(
    voiceSeats: List<MusicVoiceSeat>,
    entryState: MusicAudienceRequestEntryState,
    isProom: Boolean,
): List<MusicVoiceSeat> {
    // Outside Proom mode the seat list is returned unchanged.
    if (!isProom) return voiceSeats
    // Collects the uids of targets that have a non-empty uid and hasValidOrderable equal to 1.
    val orderableUids = entryState.targets
        .asSequence()
        .filter { it.uid.isNotEmpty() && it.hasValidOrderable == 1 }
        .mapTo(linkedSetOf()) { it.uid }
    // Keeps the seat order. For example, with targets a(1) and b(0) and seats a, b and an empty
    // uid, only seat a is kept.
    return voiceSeats.filter { seat ->
        seat.uid.isNotEmpty() && orderableUids.contains(seat.uid)
    }
}

/**
 * Each collect on the returned flow builds a new OrderableVoiceSeatsCollector around the
 * downstream collector, so separate collections share no collector state.
 */
internal fun Flow<MusicAudienceRequestContext>.filterOrderableVoiceSeatsAtEmission(
    entryStateFlow: StateFlow<MusicAudienceRequestEntryState>,
    isProom: Boolean,
): Flow<MusicAudienceRequestContext> = object : Flow<MusicAudienceRequestContext> {
    override suspend fun collect(
        collector: FlowCollector<MusicAudienceRequestContext>,
    ) {
        this@filterOrderableVoiceSeatsAtEmission.collect(
            OrderableVoiceSeatsCollector(
                collector = collector,
                entryStateFlow = entryStateFlow,
                isProom = isProom,
            ),
        )
    }
}
