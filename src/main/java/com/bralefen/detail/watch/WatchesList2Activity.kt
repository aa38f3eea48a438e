/*
 * Hosts a swipeable list of live rooms in one full-screen container, placing a WatchListFragment
 * in it on create and replacing it on each new intent. Launch arguments come from the companion
 * starters, are merged with any load-more params registered under the watch tag, and are handed to
 * the fragment together with an optional audio-wave session bundle. Moving to a floating mini
 * window goes through canMiniWindow, an overlay-permission check, and then HjMiniService, after
 * which the activity finishes. A bound LivePlayerService is held from onStop until the next
 * onResume or onDestroy.
 */
package com.bralefen.detail.watch

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.SystemClock
import android.text.TextUtils
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout

import androidx.core.view.ViewCompat
import androidx.lifecycle.lifecycleScope

import com.engine.logfile.LogManager
import com.engine.logfile.LogManagerLite
import com.bralefen.LivePlayerService
import com.bralefen.R
import com.bralefen.apmlibrary.ReportManager
import com.bralefen.base.BaseFragmentActivity
import com.bralefen.detail.WatchConfig
import com.bralefen.detail.WatchesHotParams
import com.bralefen.detail.WatchesListLoadMoreManager
import com.bralefen.detail.event.CloseWatches2Event
import com.bralefen.detail.refactor.livefeature.share.QRCodeUtil
import com.bralefen.detail.watch.activityresult.ActivityResultHolder
import com.bralefen.detail.watch.activityresult.ActivityResultManager
import com.bralefen.detail.watch.activityresult.GetActivityResultHolder
import com.bralefen.detail.watch.debug.BundleCheckCallback
import com.bralefen.detail.watch.live.AudioWaveRoomSessionSnapshot
import com.bralefen.detail.watch.live.LiveVideoInfo
import com.bralefen.detail.watch.live.LiveVideoInfoHolder
import com.bralefen.detail.watch.live.LiveWatchContainerFragment
import com.bralefen.detail.watch.live.LiveWatchContainerTimeline
import com.bralefen.detail.watch.live.biz.LiveGlobalStateManager
import com.bralefen.detail.watch.live.core.WatchRenderInfo
import com.bralefen.detail.watch.live.mini.HjMiniService
import com.bralefen.detail.watch.live.mini.Watches2LiveFloatWindowHelper
import com.bralefen.detail.watch.live.mini.Watches2LiveFloatWindowPermissionListener
import com.bralefen.detail.watch.load.LiveFeedLoadMore
import com.bralefen.detail.watch.load.LiveListLoadMore
import com.bralefen.detail.watch.personalparty.GetPersonalPartyHolder
import com.bralefen.detail.watch.personalparty.PersonalPartyCreateInfoHolder
import com.bralefen.detail.watch.personalparty.PersonalPartyCreateInfoManager
import com.bralefen.env.AppEnvLite
import com.bralefen.main.FastLoginTokenHelper
import com.bralefen.main.MainViewModel
import com.bralefen.main.activedialog.manager.ActiveDialogNet
import com.bralefen.main.activedialog.manager.ActiveDialogPopManager
import com.bralefen.main.activedialog.manager.ActivePopType
import com.bralefen.manager.EventBusManager
import com.bralefen.manager.PreferenceManager
import com.bralefen.manager.PreferenceManagerLite
import com.bralefen.other.CrashScence
import com.bralefen.personparty.info.PersonalPartyCreateInfo
import com.bralefen.personparty.manager.PersonPartyManager
import com.bralefen.player.SinglePlayManager
import com.bralefen.proom.ProomStateGetter
import com.bralefen.snackbar.SnackBarBaseFragmentActivity
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.LivingLog
import com.bralefen.utils.QhvcSdkHelper
import com.bralefen.utils.ToastUtils
import com.bralefen.vip.VipMemberManager
import com.bralefen.video_render.engine.VideoRenderEngine

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class WatchesList2Activity : BaseFragmentActivity(), WatchListFragment.Listener, LiveVideoInfoHolder, GetActivityResultHolder, GetPersonalPartyHolder, LiveWatchContainerFragment.ObserverToMini {
    val logTag = "WatchesList2Activity"
    /**
     * Generated once on first access and reused as the container id, so every
     * findFragmentById(viewId) lookup hits the same FrameLayout.
     */
    val viewId: Int by lazy { ViewCompat.generateViewId() }
    private var watchTag = ""
    private var serviceBound = false
    private var renderInfos = listOf<WatchRenderInfo>()
    private var avatar = ""
    private var nickName = ""
    private var streamName = ""
    private var audioOnly = false
    /**
     * Receives results forwarded from onActivityResult and is exposed to fragments through
     * getResultHolder.
     */
    private var activityResultHolder: ActivityResultHolder = ActivityResultManager()
    private var partyInfoHolder: PersonalPartyCreateInfoHolder = PersonalPartyCreateInfoManager()
    private var lahuoConnect: String? = null
    private var proomId: String = ""
    private var startTime: Long = 0
    private var sourceTag: String? = ""
    private var playType: String? = ""

    private var chatBean: String? = null
    private var miniMode: Boolean = false

    /**
     * Starts with an empty LiveVideoInfo and is overwritten by setVideoInfo; collectors see only
     * the latest value.
     */
    override val videoInfoFlow: MutableStateFlow<LiveVideoInfo> = MutableStateFlow(LiveVideoInfo())

    /**
     * Only logs; the binding is kept for its side effect of keeping the service alive, and
     * serviceBound tracks whether unbind is needed.
     */
    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            LogManager.getInstance().log(logTag, "onServiceConnected")
        }

        override fun onServiceDisconnected(name: ComponentName) {
            LogManager.getInstance().log(logTag, "onServiceDisconnected")
        }
    }

    /**
     * Requires lahuoConnect to be read from the intent first, since onCreate calls this right
     * after reading it. With a non-empty value the token is checked and the popup request waits
     * 3000 ms, skipped if the activity is finishing by then; otherwise the request runs
     * immediately.
     */
    private fun checkActiveDialog() {
        if (!TextUtils.isEmpty(lahuoConnect)) {
            FastLoginTokenHelper.checkToken()
            lifecycleScope.launch {
                delay(3000)
                if (isFinishing) {
                    return@launch
                }
                val type = ActivePopType.LIVE_POP
                ActiveDialogNet.requestActivePop(type)
                with(ActiveDialogPopManager) {
                    val tab = LIVEROOM_TAB
                    updateScene(tab, "all")
                    startCheck(type)
                }
            }
        } else {
            val type = ActivePopType.LIVE_POP
            ActiveDialogNet.requestActivePop(type)
            with(ActiveDialogPopManager) {
                val tab = LIVEROOM_TAB
                updateScene(tab, "all")
                startCheck(type)
            }
        }
    }

    /**
     * Must run after watchTag is set. The params are removed as they are read, so a second call
     * for the same tag returns null. Hot params become a feed bundle, any other params a list
     * bundle, and missing params give null.
     */
    private fun buildLoadMoreBundle(): Bundle? {
        val params = WatchesListLoadMoreManager.getParams(watchTag)
        WatchesListLoadMoreManager.removeParams(watchTag)
        if (params is WatchesHotParams) {
            return LiveFeedLoadMore.run { params.hotFeedParams.putParams(Bundle()) }
        }
        return params?.let { LiveListLoadMore.bundleFor(watchTag, it) }
    }

    /**
     * Binds rather than starts the service, and only on API 26+ while not finishing; any failure
     * is logged and leaves serviceBound unchanged.
     */
    fun startForegroundService2() {
        try {
            if (!isFinishing && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val intent = Intent(AppEnvLite.getContext(), LivePlayerService::class.java)
                intent.putExtra(LivePlayerService.EXTRA_STREAM_NAME, streamName)
                LogManager.getInstance().log(logTag, "startForegroundService() = $streamName")
                serviceBound = bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
            }
        } catch (e: Throwable) {
            LogManager.getInstance().log(logTag, "startForegroundService error=" + LivingLog.getStackTrace(e))
        }
    }

    override fun onListEmpty(empty: Boolean) {
        if (empty) {
            finish()
        }
    }

    /**
     * Hands out the chat bean set by onNewIntent once and resets it to an empty string, so a
     * second call does not return the same value.
     */
    override fun consumeChatBean(): String? {
        val t = chatBean
        chatBean = ""
        return t
    }

    /**
     * The serviceBound check keeps repeated calls from onResume and onDestroy from unbinding
     * twice.
     */
    fun stopForegroundService2() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && serviceBound) {
            LogManager.getInstance().log(logTag, "stopForegroundService()")
            unbindService(serviceConnection)
            serviceBound = false
        }
    }

    /**
     * The room details are stored up front so that a later retry from onResume can reuse them. If
     * canMiniWindow refuses, showSave runs instead of the permission flow.
     */
    fun showMiniWindow(
        liveWatch: LiveWatch,
        watchRenderInfo: List<WatchRenderInfo>,
        proomId: String,
        avatar: String,
        nickName: String,
        startTime: Long,
        sourceTag: String?,
        playType: String?,
        showSave: () -> Unit
    ) {
        this.proomId = proomId
        this.startTime = startTime
        this.sourceTag = sourceTag
        this.playType = playType
        if (canMiniWindow()) {
            Watches2LiveFloatWindowHelper.checkOverlayPermission(
                this,
                object : Watches2LiveFloatWindowPermissionListener {
                    // Permission is not yet granted here; the pending fields let onResume retry
                    // once the user returns.
                    override fun onConfirm() {
                        pendingMini = true
                        pendingWatch = liveWatch
                        renderInfos = watchRenderInfo
                        this@WatchesList2Activity.avatar = avatar
                        this@WatchesList2Activity.nickName = nickName

                    }

                    override fun onAlreadyGranted() {
                        val fragment = supportFragmentManager.findFragmentById(viewId) as? WatchListFragment

                        // The snapshot is kept only when it belongs to the same room (liveId
                        // equals relateId); otherwise null is passed on.
                        val snapshot = fragment?.snapshotFlow?.value?.takeIf { it.liveId == liveWatch.relateId }

                        // Set before the fragment is removed so isMiniMode already reports true
                        // while the fragment tears down.
                        miniMode = true
                        lifecycleScope.launch {
                            // Order matters: the list fragment is removed and the engine switched
                            // to mini mode, then after a 200 ms delay the mini service is started
                            // and the activity finishes.
                            supportFragmentManager.findFragmentById(viewId)?.let {
                                supportFragmentManager.beginTransaction().remove(it).commitAllowingStateLoss()
                            }

                            VideoRenderEngine.setMiniMode(true)

                            delay(200)

                            val isAudioMode = !PreferenceManager.isMiniShowVideo()

                            // The audio mode flag is the inverse of the saved show-video
                            // preference.
                            HjMiniService.startService(this@WatchesList2Activity, liveWatch, watchRenderInfo, proomId, avatar, nickName, isAudioMode, watchTag, audioOnly, startTime, sourceTag, playType, snapshot)

                            finish()
                        }
                    }

                    override fun onCancel() {
                        finish()
                    }
                })
        } else {
            showSave()
        }
    }

    override fun onItemSelected(position: Int) {

    }

    override fun onItemScrolled(position: Int) {

    }

    override fun isMiniMode(): Boolean {
        return miniMode
    }

    override fun setStreamName(name: String) {
        this.streamName = name
    }

    /**
     * Also updates audioOnly, which is later passed to the mini service.
     */
    override fun setVideoInfo(info: LiveVideoInfo) {
        videoInfoFlow.value = info
        audioOnly = info.isLandscape
    }

    /**
     * Logs the call stack after finishing so the caller that closed the page can be traced.
     */
    override fun finish() {
        super.finish()
        LogManager.getInstance().log(logTag, "finish()=" + LivingLog.getCallStack())
    }

    override fun getImmerseConfig(): SnackBarBaseFragmentActivity.ImmerseConfig = SnackBarBaseFragmentActivity.ImmerseConfig.CUSTOM_IMMERSE

    override fun isImmerseEnabled(): Boolean = true

    override fun getResultHolder(): ActivityResultHolder {
        return activityResultHolder
    }

    override fun getCreateInfoHolder(): PersonalPartyCreateInfoHolder {
        return partyInfoHolder
    }

    override fun shouldShowBanner(): Boolean = false

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarded after super so fragment handling runs first.
        activityResultHolder.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            // Registered before super.onCreate so the callback sees every fragment created from
            // here on.
            supportFragmentManager.registerFragmentLifecycleCallbacks(
                BundleCheckCallback(),
                true
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Saved state is not handed to super, so old fragments are not restored
        super.onCreate(null)

        // The isRegistered check avoids a duplicate registration error from EventBus.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this)
        }
        ReportManager.setWatchPageVersion("new")
        LogManager.getInstance().log(logTag, "onCreate")
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        val frameLayout = FrameLayout(this)
        frameLayout.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        frameLayout.id = viewId
        setContentView(frameLayout)

        CrashScence.setScence("watch2")


        partyInfoHolder.handleIntent(false, this.intent) { }

        try {
            // Read before checkActiveDialog, which branches on this value.
            lahuoConnect = intent?.getStringExtra("lahuoConnect")
        } catch (e: Exception) {
            e.printStackTrace()
        }

        checkActiveDialog()
        VipMemberManager.getInstance().loadConfigVersion()
        // The intent must carry key_watch_args, as both companion starters ensure; without it the
        // non-null assertion throws.
        val args = intent.getParcelableExtra<WatchListArgs>("key_watch_args")!!

        lifecycleScope.launch {
            eventFlow.emit(WatchList2Event(args.tag))
        }

        // Set before buildLoadMoreBundle, which looks up and removes params by this tag.
        watchTag = args.tag
        val mArgs = args.copy(
            loadMoreBundle = buildLoadMoreBundle()
        )
        val fragment = WatchListFragment.newInstance(mArgs, from = "unknown")

        // After recreation the session saved in onSaveInstanceState wins; on a fresh start it
        // comes from the launching intent.
        val audioSession: Bundle? = if (savedInstanceState != null) {
            savedInstanceState.getBundle("seat_audio_wave_session")
        } else {
            intent.getBundleExtra("seat_audio_wave_session")
        }

        fragment.arguments?.putBundle("seat_audio_wave_session", audioSession)
        // Removed so a later recreation does not pick up the launch-time session again.
        intent.removeExtra("seat_audio_wave_session")

        supportFragmentManager.beginTransaction()
            .add(viewId, fragment)
            .commit()
    }

    override fun onDestroy() {
        LogManager.getInstance().log(logTag, "onDestroy()")
        super.onDestroy()
        // Matches the conditional registration in onCreate.
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this)
        }

        QRCodeUtil.getInstance().clear()

        CrashScence.setScence("normal")



        // Shared live state is reset here because this page owns it for its lifetime.
        LiveGlobalStateManager.reset()
        stopForegroundService2()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: CloseWatches2Event?) {
        finish()
    }

    /**
     * Replaces the current list with one built from the new intent, which must also carry
     * key_watch_args.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        LogManager.getInstance().log(logTag, "onNewIntent")

        chatBean = intent?.getStringExtra("strChatBean")

        val args = intent?.getParcelableExtra<WatchListArgs>("key_watch_args")!!
        watchTag = args.tag
        val mArgs = args.copy(
            loadMoreBundle = buildLoadMoreBundle()
        )
        val fragment = WatchListFragment.newInstance(mArgs, from = "unknown")

        // Unlike onCreate, only the intent is consulted here, since there is no saved state on a
        // new intent.
        fragment.arguments?.putBundle(
            "seat_audio_wave_session",
            intent.getBundleExtra("seat_audio_wave_session")
        )
        intent.removeExtra("seat_audio_wave_session")

        val oldFragment = supportFragmentManager.findFragmentById(viewId)
        val transaction = supportFragmentManager.beginTransaction()
        if (oldFragment != null) {
            transaction.remove(oldFragment)
        }
        transaction.add(viewId, fragment)
        // Allowing state loss lets the swap go through even if it arrives after state was saved.
        transaction.commitAllowingStateLoss()

        // Called with true; its callback may finish this page.
        partyInfoHolder.handleIntent(true, intent) {
            finish()
        }

    }

    override fun onPause() {
        LogManager.getInstance().log(logTag, "onPause()")
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        LogManager.getInstance().log(logTag, "onResume()")

        // Retries the mini window after the overlay permission prompt. With permission it calls
        // showMiniWindow again, falling back to finish, but only when render infos were stored.
        // Without it a toast is shown and the auto-float preference is turned off.
        if (pendingMini) {
            pendingMini = false
            if (Watches2LiveFloatWindowHelper.hasOverlayPermission()) {
                pendingWatch?.takeIf { renderInfos.isNotEmpty() }
                    ?.let { showMiniWindow(it, renderInfos, proomId, avatar, nickName, startTime, sourceTag, playType) { finish() } }
            } else {
                ToastUtils.showToast(AppEnvLite.getContext(), R.string.float_window_permission_denied)
                PreferenceManagerLite.putBooleanPref("watch_live_auto_float", false)
            }
        }

        // Unbinds the service held while the page was stopped.
        stopForegroundService2()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Only a WatchListFragment can give a snapshot; any other fragment or none stores a null
        // bundle under the key.
        val fragment = supportFragmentManager.findFragmentById(viewId)
        val snapshot = if (fragment is WatchListFragment) {
            fragment.buildAudioWaveSnapshot()
        } else {
            null
        }
        outState.putBundle(
            "seat_audio_wave_session",
            snapshot?.toBundle()
        )
        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        LogManager.getInstance().log(logTag, "onStart()")
        super.onStart()
    }

    override fun onStop() {
        LogManager.getInstance().log(logTag, "onStop()")
        super.onStop()

        // Binds the player service whenever the page leaves the foreground; onResume undoes it.
        startForegroundService2()
    }


    /**
     * Set in the permission callback and consumed once in onResume.
     */
    private var pendingMini = false
    private var pendingWatch: LiveWatch? = null

    /**
     * Checks run in order and the first failure returns false. Below API 25 a toast is shown, then
     * login, proom state, the shared immerse flag and channel support are checked; only the last
     * one shows a channel toast.
     */
    fun canMiniWindow(): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            ToastUtils.showToast("手机系统版本低，暂不支持最小化功能")
            return false
        }
        if (!UserUtilsLite.isLogin()) {
            return false
        }
        if (ProomStateGetter.isInProom()) {
            return false
        }

        if (MainViewModel.sharedFlagValue) {
            LogManagerLite.getInstance().log(logTag, "canMiniSize false, immerse channel is showing")
            return false
        }

        if (!WatchConfig.isMiniSizeSupported()) {
            showUnsupportedChannelToast("最小化")
            return false
        }

        return true
    }

    companion object {
        /**
         * Runs once when the class is initialised, so the SDK is ready before any instance or
         * starter uses it.
         */
        init {
            QhvcSdkHelper.getInstance().ensureInit()
        }

        /**
         * With isClickPlay and a non-negative startPosition, the chosen room starts playing before
         * the activity opens and the timeline records a click play; otherwise click play is
         * cleared. Passing isNew adds FLAG_ACTIVITY_NEW_TASK, which Android requires when starting
         * from a non-activity context.
         */
        @JvmOverloads
        fun startWatches(context: Context, tag: String, liveWatches: MutableList<LiveWatch>, startPosition: Int = 0, isClickPlay: Boolean = false, isNew: Boolean = false, peronalinfo: PersonalPartyCreateInfo? = null, reported: String? = "", from: String? = "", strType: String? = "点击") {
            if (isClickPlay && startPosition >= 0) {
                val watch = liveWatches[startPosition] ?: return
                SinglePlayManager.getInstance().startPlayer(watch.sn, watch.usign, watch.channel, watch.pullUrl, watch.encode, 1)
                LiveWatchContainerTimeline.setClickPlay(true)
            } else {
                LiveWatchContainerTimeline.setClickPlay(false)
            }
            val intent = Intent(context, WatchesList2Activity::class.java)
            intent.putExtra(
                "key_watch_args",
                WatchListFragment.createArgs(tag, startPosition, liveWatches, from = from ?: "", subTag = reported, playType = strType)
            )
            intent.putExtra(PersonPartyManager.personalInfoKey, peronalinfo)
            if (isNew)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
            // Recorded after startActivity, using elapsed realtime so clock changes do not affect
            // it.
            LiveWatchContainerTimeline.setFallbackStart(SystemClock.elapsedRealtime())
        }

        /**
         * Always opens at position 0 in a new task. The session bundle may be null, in which case
         * onCreate passes null to the fragment.
         */
        fun startWithAudioSession(context: Context, tag: String, liveWatches: MutableList<LiveWatch>, audioSession: AudioWaveRoomSessionSnapshot?) {
            LiveWatchContainerTimeline.setClickPlay(false)
            val intent = Intent(context, WatchesList2Activity::class.java)
            intent.putExtra(
                "key_watch_args",
                WatchListFragment.createArgs(tag, 0, liveWatches)
            )
            intent.putExtra("seat_audio_wave_session", audioSession?.toBundle())
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
            LiveWatchContainerTimeline.setFallbackStart(SystemClock.elapsedRealtime())
        }
    }
}
