/*
 * Runs a viewer's side of mic linking in a room. It joins the media work of ProomLinkManager
 * (play, publish, low latency, rendering) with the server-side apply, connect and end state held
 * in ProomLinkStateManager, and reports to the host screen through Listener,
 * ProomLinkGroupListener and ProomLinkRoomInfoListener. A request passes from an entry or seat
 * click through a login check, the invisible-noble dialog, requestLinkPermissions and an optional
 * prepareLink call to ProomLinkPrepareDialog, whose WeakLinkPrepareListener applies for the link.
 * The room message handled by onLinkAccept then checks permissions, and startLinkWithBean starts
 * publishing. Later messages (confirm, AV flags, end, cancel, timeout) update state and refresh
 * the request list, and initRoomInfo must run first because requests stop when
 * linkStateManager.roomId is empty.
 */
package com.bralefen.detail.watch.live.biz.proom

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.Context
import android.graphics.Rect
import android.os.Message
import android.text.TextUtils
import android.view.Gravity
import android.view.ViewGroup
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.engine.logfile.LogManager
import com.engine.logfile.LogManagerLite
import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.base.WeakHandler
import com.bralefen.base.permission.PermissionManager
import com.bralefen.baseui.R as BaseUiR
import com.bralefen.bean.AuchorBean
import com.bralefen.beauty.callback.OnBeautyListener
import com.bralefen.beauty.view.BeautyEngineChooseView
import com.bralefen.detail.floatwindow.WatchesLiveFloatWindowHelper
import com.bralefen.detail.manager.KtvManager
import com.bralefen.detail.manager.KtvPlayer
import com.bralefen.detail.refactor.livefeature.proom.ProomNetUtils
import com.bralefen.detail.refactor.livefeature.proom.bean.LinkControlBean
import com.bralefen.detail.refactor.livefeature.proom.bean.LinkPrepareBean
import com.bralefen.detail.refactor.livefeature.proom.bean.LinkUserListData
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomPermission
import com.bralefen.detail.refactor.livefeature.proom.dialog.PRoomManagerLXSQListView
import com.bralefen.detail.refactor.livefeature.proom.dialog.PRoomManagerLinkRequestListDialog
import com.bralefen.detail.refactor.livefeature.proom.dialog.PartyRoomCameraPreviewDialog
import com.bralefen.detail.refactor.livefeature.proom.linkmic.LinkMineControlDialog
import com.bralefen.detail.watch.live.biz.proom.dialog.ChooseFaceDialog
import com.bralefen.detail.watch.live.biz.proom.dialog.VirtualLiveSelectDialog
import com.bralefen.detail.watch.live.biz.rtcbiz.CommonRtcBizListener
import com.bralefen.detail.watch.live.core.WidgetExtInfo
import com.bralefen.dialog.CustomDialogNew
import com.bralefen.dialog.PrepareLiveTipDialog
import com.bralefen.dylayout.virtual.views.DyMuteButtonView
import com.bralefen.env.AppEnvLite
import com.bralefen.finder.event.FinderEventsManager
import com.bralefen.live.hard.LinkConfig
import com.bralefen.live.hd.ChooseFaceLayout
import com.bralefen.live.layout.bean.FpsInfo
import com.bralefen.main.ICameraPreviewDialog
import com.bralefen.manager.PreferenceManager
import com.bralefen.manager.PreferenceManagerLite
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener
import com.lidroid.xutils.BaseBean
import com.bralefen.personparty.dialog.PersonalRoomQuitDialog
import com.bralefen.proom.ProomLinkInterface
import com.bralefen.proom.ProomStateGetter
import com.bralefen.proom.ProomStateUtils
import com.bralefen.proom.bean.ProomUser
import com.bralefen.proom.link.LinkPlayManager
import com.bralefen.proom.link.LinkPublishManager
import com.bralefen.proom.link.LowLatencyCallback
import com.bralefen.proom.link.ProomLinkManager
import com.bralefen.proom.link.ProomLinkManagerListener
import com.bralefen.proom.link.ProomLinkPrepareDialog
import com.bralefen.proom.link.ProomLinkStateManager
import com.bralefen.proom.link.RoomAudioSpectrumSession
import com.bralefen.proom.manager.AvFlagManager
import com.bralefen.proom.msgbean.ChatProomConfirmBean
import com.bralefen.proom.msgbean.ChatProomFlagBean
import com.bralefen.proom.msgbean.ChatProomMsgBean
import com.bralefen.proom.msgbean.ProomAcceptBean
import com.bralefen.proom.msgbean.ProomEndBean
import com.bralefen.proom.msgbean.ProomLinkMsgBean
import com.bralefen.rtc.IMineRtcListener
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.ActivityJumpUtils
import com.bralefen.utils.HjGT
import com.bralefen.utils.NumberUtils
import com.bralefen.utils.StringUtils
import com.bralefen.utils.ToastUtils
import com.bralefen.video.utils.VideoUtil
import com.bralefen.video_render.RenderItemInfo
import com.bralefen.video_render.engine.TargetScreenSurface
import com.bralefen.video_render.engine.VideoRenderEngine
import com.bralefen.virtuallive.info.VirtualLiveSelectInfo
import com.bralefen.virtuallive.manager.VirtualLiveModeStateManager
import com.bralefen.virtuallive.view.VirtualLiveSelectView
import com.prinono.zego.NobleInvisibleHelper
import com.prinono.zego.PRoomCtrlDialogManager
import com.prinono.zego.linkapp.callback.LianmaiCtrlCallback
import com.prinono.zego.widgets.LianMaiInviteDialog
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject
import selnetor.com.permission.PermissionCallBack
import selnetor.com.permission.util.PermissionValue

/**
 * Created with the host screen's Listener, which is required and supplies the activity,
 * permissions and seat data. The group and room-info listeners are attached later and may be null.
 */
class LiveProomLinkViewModel(
    app: Application,
    private val listener: Listener
) : AndroidViewModel(app) {

    /**
     * Callbacks the host screen must implement. The seat and user lookups let this class build
     * control beans and choose permissions without holding seat state itself. The remaining
     * methods receive link, RTC and widget events.
     */
    interface Listener {
        fun getActivity(): Activity?
        fun getPermission(): PRoomPermission?
        fun getProomUser(uid: String): ProomUser?
        fun getSeatPosition(uid: String): Int?
        fun isSeatOccupied(seat: String): Boolean
        /**
         * The nullable seat queries mean "unknown seat". Every caller here treats null as false,
         * and getSeatIndex null as 0 or "no state".
         */
        fun isSeatMuted(seat: String): Boolean?
        fun getSeatOfUid(uid: String?): String?
        fun getSeatIndex(seat: String): Int?
        fun isSeatVideoOn(seat: String): Boolean?
        fun isLinkingUser(uid: String): Boolean
        /**
         * Receives the media-side linking flag from ProomLinkManager. This can differ from
         * isLinking(), which reads the server-side connected state.
         */
        fun onLinkingChanged(isLinking: Boolean)
        fun onLinkStateChanged(state: ProomLinkStateManager.LinkState)
        fun onAudioVolumeIndication(speakers: Array<IMineRtcListener.AudioVolumeInfo>?, totalVolume: Int)
        fun onVirtualLiveSelect()
        fun showWidget(widgetExtInfo: WidgetExtInfo)
        fun onRtcMessage(msg: Message?)
        fun onLowLatencyChanged(lowLatency: Boolean)
        fun onLinkBackPressed()
        /**
         * The exit path that confirmConfirmExitRoom starts posts its delayed exitRoom call through
         * this handler.
         */
        fun getHandler(): WeakHandler?
        fun isLinkOperating(): Boolean
        fun switchCamera()
        fun stopLinkPreview()
        /**
         * When true and the user is the room owner, confirmExitRoom shows the quit dialog instead
         * of the end-link prompt. handleLinkAccept also skips the mic tip when this is true.
         */
        fun isTipSuppressed(): Boolean
    }

    /**
     * Optional listener for group-level link events. releaseRoom sets it to null, so events that
     * arrive after release reach no group UI.
     */
    interface ProomLinkGroupListener {
        fun onUserClicked(
            uid: String?,
            displayuid: String?,
            username: String?,
            livingJumpId: String?,
            userBean: AuchorBean?
        )
        fun onBackPressed(): Boolean
        fun onTxQuality(txQuality: Int)
        fun onLinkStarted()
        fun onLinkInterrupted()
        fun onLinkReleased()
        fun onLinkConfirmed()
        fun onLargeSubtitleSelected()
        /**
         * canLink uses this only outside party rooms. A missing listener counts as false, so
         * linking is refused.
         */
        fun isLinkEnabled(): Boolean
    }

    /**
     * Supplies room data. getRoomId gates both startLowLatency and startLinkWithBean, which return
     * without doing anything when it is null or empty.
     */
    interface ProomLinkRoomInfoListener {
        fun getRoomId(): String?
        fun isRoomActive(): Boolean
        fun getChannel(): String?
        fun onSeiMeta(uid: String?, type: Int, timestamp: Long, data: ByteArray?)
        fun onRoomRelease()
        /**
         * Called when the publish side reports a stream ready. The first-frame path for other
         * users goes through onFirstFrameAvailable instead.
         */
        fun onLinkStreamReady(uid: String?, sn: String?, pullUrl: String?)
        fun onLinkUserChanged(linkUser: Boolean)
    }

    companion object;

    private var inLinkRoom: Boolean = false
    var roomInfoListener: ProomLinkRoomInfoListener? = null
    var groupListener: ProomLinkGroupListener? = null

    /**
     * Holds the prepare dialog that is currently shown. showLinkPrepareDialog replaces it each
     * time, and the state callbacks update or dismiss whichever instance is stored when they run.
     */
    internal var prepareDialog: ProomLinkPrepareDialog? = null
    private var linkRequestListDialog: PRoomManagerLinkRequestListDialog? = null
    private var ctrlDialogManager: PRoomCtrlDialogManager? = null
    private var mineControlDialog: LinkMineControlDialog? = null
    internal var isPartyRoom = false
        private set
    @JvmField
    var linkBlocked = false
    /**
     * Holds a uid that onChatLinkMessage clears when a chat message arrives from the same uid.
     */
    private var lastChatUid: String? = null

    /**
     * isLowLatency is the wanted mode, set by the server switch and by publish callbacks.
     * isLowLatencyStarted records whether a low-latency session is actually running. It guards
     * startLowLatency and stopLowLatency against running twice.
     */
    private var isLowLatency = false
    private var isLowLatencyStarted = false

    /**
     * Kept so that hideCameraPreview, onPauseCameraPreview and onResumeCameraPreview reach the
     * last preview dialog that was created.
     */
    internal var cameraPreviewDialog: ICameraPreviewDialog? = null

    private var chooseFaceDialog: ChooseFaceDialog? = null
    private var beautyDialog: Dialog? = null
    private var virtualSelectDialog: VirtualLiveSelectDialog? = null

    /**
     * linkManager owns the RTC media work. linkStateManager holds the server-side link state:
     * hostUid holds the proom id and roomId holds the live id, both set by initRoomInfo, plus
     * linkId and the applied and connected flags.
     */
    private var linkManager = ProomLinkManager()
    internal var linkStateManager = ProomLinkStateManager()
    /**
     * Maps each remote uid to whether its last first-frame event came from a link render (true) or
     * a plain player (false).
     */
    private val loadingUids = hashMapOf<String, Boolean>()
    /**
     * Once canChangeLowLatency is false, switchLowLatency ignores server switches and forces low
     * latency off. lowLatencySwitchCount counts the switches that were applied. releaseRoom resets
     * both, while onCleared resets only the flag.
     */
    private var canChangeLowLatency = true
    private var lowLatencySwitchCount = AtomicInteger(0)
    /**
     * Holds the last link mode ("ar", "video" or "audio") that was applied or recorded.
     * switchLinkMode compares against it so the widget and renderer change only on a real mode
     * change.
     */
    private var currentMode = ""

    init {
        // All media and state callbacks are registered once here, for the life of the view model.
        // They route events to the three listeners and to the low-latency and dialog state below.
        linkManager.setListener(object : ProomLinkManagerListener {
            override fun onRenderStream(
                uid: String?,
                sn: String?,
                pullUrl: String?,
                renderType: RenderItemInfo.RenderType
            ) {
                // A render type of PlayerLink is reported as a link stream (isLink = true). Every
                // other render type counts as a plain player.
                onFirstFrameAvailable(uid, sn, pullUrl, renderType == RenderItemInfo.RenderType.PlayerLink)
            }

            override fun onSeiMeta(uid: String?, type: Int, timestamp: Long, data: ByteArray?) {
                roomInfoListener?.onSeiMeta(uid, type, timestamp, data)
            }
        })
        linkManager.setPublishListener(object : LinkPublishManager.LinkPublishListener {
            override fun onTxQuality(txQuality: Int) {
                groupListener?.onTxQuality(txQuality)
            }

            // On failure, the wanted low-latency flag is cleared and false is reported. A success
            // that arrives after low latency was switched off meanwhile is also reported as false.
            // Otherwise true is reported. For example, with isSuccess = true while isLowLatency =
            // true, the host gets onLowLatencyChanged(true).
            override fun onJoinLowLatency(isSuccess: Boolean) {
                if (!isSuccess) {
                    setLowLatency(false)
                    resumeLowLatencyIfNeeded()
                    LogManager.getInstance().log(
                        "proom-new",
                        "group, onJoinLowLatency, isSuccess:$isSuccess,isLowLatency = false"
                    )
                } else if (!isLowLatency) {
                    listener.onLowLatencyChanged(false)
                    return
                }
                listener.onLowLatencyChanged(isSuccess)
            }

            override fun onStreamReady(uid: String?, sn: String?, pullUrl: String?) {
                roomInfoListener?.onLinkStreamReady(uid, sn, pullUrl)
            }

            // Order matters here. The spectrum session gets the RTC engine and the mode is
            // recorded with the current room and link ids before connectMic moves the state
            // manager to connected with the published stream id.
            override fun onPublishSuccess(publishStreamId: String?) {
                getAudioSpectrumSession().onEngineReady(
                    linkManager.getRtcEngine()
                )
                VirtualLiveModeStateManager.updateMode(
                    getUserMode(),
                    linkStateManager.roomId,
                    linkStateManager.linkId
                )
                linkStateManager.connectMic(publishStreamId)
            }

            override fun isLinkUser(type: Int): Boolean {
                // Ignores type. Whether the current user is a link user is decided only by the
                // host's linking list.
                val myuid = UserUtilsLite.getUserId()
                return listener.isLinkingUser(myuid)
            }

            override fun isLinking(): Boolean {
                return linkManager.isLinking()
            }

            override fun onAudioVolumeIndication(
                speakers: Array<IMineRtcListener.AudioVolumeInfo>?,
                totalVolume: Int
            ) {
                listener.onAudioVolumeIndication(speakers, totalVolume)
            }

            // SEI metadata from the publish side is dropped. Only the play-side listener above
            // forwards SEI to roomInfoListener.
            override fun onSeiMeta(uid: String?, type: Int, timestamp: Long, data: ByteArray?) {
            }
        })
        linkManager.setLinkingListener(object : ProomLinkManager.LinkingListener {
            override fun onLinkingChanged(isLinking: Boolean) {
                listener.onLinkingChanged(isLinking)
            }

            override fun onHandlerMessage(msg: Message?) {
                listener.onRtcMessage(msg)
            }
        })
        linkStateManager.setStateListener(object : ProomLinkStateManager.LinkStateListener {
            override fun onLinkConnected() {
                groupListener?.onLinkStarted()
            }

            override fun onLinkPrepared(linkPrepareBean: LinkPrepareBean) {
                // Updates the tips only if a prepare dialog exists. If already applied, the
                // applied tip is set; if not, the apply tip is set. A count of zero or less clears
                // the tip. For example, applied = true with num = 3 sets the applied tip formatted
                // with 3, and applied = false with num = 0 sets the apply tip to "".
                val active = prepareDialog ?: return
                if (linkPrepareBean.applied) {
                    if (linkPrepareBean.num <= 0) {
                        active.setAppliedTip("")
                    } else {
                        active.setAppliedTip(StringUtils.getString(R.string.proom_link_applied_count, linkPrepareBean.num))
                    }
                } else if (linkPrepareBean.num <= 0) {
                    active.setApplyTip("")
                } else {
                    active.setApplyTip(StringUtils.getString(R.string.proom_link_apply_count, linkPrepareBean.num))
                }
            }

            override fun onEndSuccess() {
                // A confirmed end releases media and resets state. This is the second half of
                // clearLinkState and showQuitLinkDialog, which only ask the server to end.
                releaseLinkResources()
            }

            override fun onPrepareFailed(errno: Int, msg: String) {
                // Shows the server message and clears the apply tip, but leaves the prepare dialog
                // open.
                ToastUtils.showToast(BaseApplication.getContext(), msg)
                prepareDialog?.setApplyTip("")
            }

            override fun onEndFailed() {
            }

            override fun onConnectFailed() {
                groupListener?.onLinkInterrupted()
            }

            // Dismisses only a dialog that is showing. Any exception from dismiss is caught and
            // printed, so a closed window does not crash the callback.
            override fun onServiceBusy() {
                prepareDialog?.let {
                    if (!it.isShowing) return@let
                    try {
                        it.dismiss()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            override fun onApplyFailed() {
                prepareDialog?.let {
                    if (!it.isShowing) return@let
                    it.setApplyTip("")
                }
            }

            // Clears the tip, then dismisses on the main dispatcher. The coroutine reads
            // prepareDialog when it runs, so it closes the dialog stored at that moment.
            override fun onLinkApplySuccess() {
                prepareDialog?.let {
                    if (!it.isShowing) return@let
                    it.setAppliedTip("")
                    viewModelScope.launch(Dispatchers.Main) {
                        prepareDialog?.dismiss()
                    }
                }
            }
        })
        linkStateManager.setLinkingStateListener(object : ProomLinkStateManager.LinkingStateListener {
            override fun onLinkStateChanged(state: ProomLinkStateManager.LinkState) {
                listener.onLinkStateChanged(state)
            }
        })
        // Starting low latency takes the spectrum session out of its room. Success re-binds the
        // session to the engine with the joined room id. On failure the session is left as it is.
        linkManager.setLowLatencyCallback(object : LowLatencyCallback {
            override fun onLowLatencyStart() {
                getAudioSpectrumSession().leaveRoom()
            }

            override fun onLowLatencyResult(successed: Boolean, joinRoomId: String?) {
                if (successed) {
                    getAudioSpectrumSession().onEngineReady(
                        linkManager.getRtcEngine(),
                        joinRoomId
                    )
                }
            }
        })
        currentMode = ""
    }

    /**
     * Party rooms can always link. Other rooms need the group listener to allow it, and a missing
     * listener means no.
     */
    internal fun canLink(): Boolean {
        if (isPartyRoom) return true
        return groupListener?.isLinkEnabled() ?: false
    }

    /**
     * Builds the beauty dialog once, anchored to the bottom, full width, with no dim. The chooser
     * view is given the link manager's handler. Nothing is built if the activity is missing,
     * finishing or destroyed, and showBeautyEngine then shows nothing.
     */
    private fun showBeautyEngineDialog() {
        val previewActivity = getActivity() ?: return
        if (isActivityUnusable(previewActivity)) return

        beautyDialog = Dialog(previewActivity, BaseUiR.style.i)
        beautyDialog!!.setCanceledOnTouchOutside(true)
        val beautyEngineChooseView = BeautyEngineChooseView(previewActivity)
        beautyEngineChooseView.messageHandler = linkManager.getHandler()
        beautyDialog?.setContentView(beautyEngineChooseView)
        beautyEngineChooseView.beautyListener = object : OnBeautyListener {
            override fun onClose() {
                if (beautyDialog?.isShowing!!) {
                    beautyDialog?.dismiss()
                }
            }
        }
        // Without a window the dialog stays stored but keeps its default layout. showBeautyEngine
        // will reuse it as it is.
        val dialogWindow = beautyDialog!!.window ?: return
        dialogWindow.decorView.setPadding(0, 0, 0, 0)
        dialogWindow.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
        dialogWindow.setDimAmount(0f)
        val lp1 = dialogWindow.attributes
        lp1.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp1.height = ViewGroup.LayoutParams.WRAP_CONTENT
        dialogWindow.attributes = lp1
    }

    /**
     * Stores the new dialog as cameraPreviewDialog so the pause, resume and hide calls reach it.
     * Party rooms get the "party" source and virtual support, and other rooms get "jiaoyou" and no
     * virtual support.
     */
    internal fun createCameraPreviewDialog(context: Activity, modeType: Int): ICameraPreviewDialog {
        val dialog = PartyRoomCameraPreviewDialog(context, modeType, false, false).apply {
            setPartyRoom(isPartyRoom)
            setSource(if (isPartyRoom) "party" else "jiaoyou")
            setSupportVirtual(isPartyRoom)
        }
        cameraPreviewDialog = dialog
        return dialog
    }

    /**
     * Built once in the same way as the beauty dialog. The face layout also gets the link
     * manager's handler, and onLinkEnd calls refreshLayout on this dialog.
     */
    private fun showChooseFaceDialog() {
        val previewActivity = getActivity() ?: return
        if (isActivityUnusable(previewActivity)) return

        chooseFaceDialog = ChooseFaceDialog(previewActivity, BaseUiR.style.i)
        chooseFaceDialog!!.setCanceledOnTouchOutside(true)
        val chooseFaceLayout = ChooseFaceLayout(previewActivity)
        chooseFaceLayout.setMessageHandler(linkManager.getHandler())
        chooseFaceDialog?.setContentView(chooseFaceLayout)
        val dialogWindow = chooseFaceDialog!!.window ?: return
        dialogWindow.decorView.setPadding(0, 0, 0, 0)
        dialogWindow.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
        dialogWindow.setDimAmount(0f)

        val lp1 = dialogWindow.attributes
        lp1.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp1.height = ViewGroup.LayoutParams.WRAP_CONTENT
        dialogWindow.attributes = lp1
    }

    /**
     * Built once. Selecting an item tells the host, confirming shows the AR widget (virtual live
     * on, effects off, invisible, shown in stream, mode 3), and closing dismisses the dialog.
     */
    private fun showVirtualLiveSelectDialog() {
        val previewActivity = getActivity() ?: return
        if (isActivityUnusable(previewActivity)) return

        virtualSelectDialog = VirtualLiveSelectDialog(previewActivity, BaseUiR.style.i)
        virtualSelectDialog!!.setCanceledOnTouchOutside(true)
        val chooseVirtualView = VirtualLiveSelectView(previewActivity)
        chooseVirtualView.setSelectListener(object : VirtualLiveSelectView.VirtualSelectListener {
            override fun onMetaChanged(isMeta: Boolean) {
            }

            override fun onSelected(imageStr: VirtualLiveSelectInfo, index: Int) {
                listener.onVirtualLiveSelect()
            }

            override fun onConfirmed(imageStr: VirtualLiveSelectInfo, index: Int) {
                showWidgetInfo("ar", true, false, false, true, 3)
            }

            override fun onClose() {
                virtualSelectDialog?.dismiss()
            }
        })
        virtualSelectDialog?.setContentView(chooseVirtualView)

        val dialogWindow = virtualSelectDialog!!.window ?: return
        dialogWindow.decorView.setPadding(0, 0, 0, 0)
        dialogWindow.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
        dialogWindow.setDimAmount(0f)
        val lp1 = dialogWindow.attributes
        lp1.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp1.height = ViewGroup.LayoutParams.WRAP_CONTENT
        dialogWindow.attributes = lp1
    }

    /**
     * Creates the dialog lazily, then shows it. Later calls show the same instance.
     */
    fun showBeautyEngine() {
        getActivity() ?: return
        if (beautyDialog == null) {
            showBeautyEngineDialog()
        }
        beautyDialog?.show()
    }

    fun showLinkCtrlDialog() {
        showCtrlDialog(isVideoOpen(), getUserMode())
    }

    /**
     * If the host lists the current user as linking, only currentMode is recorded. Otherwise a
     * change of mode sets the widget and render mode: ar maps to 3, video to 2 and audio to 4. For
     * example, going from "video" to "audio" shows the audio widget and sets render mode 4. An
     * unknown mode changes nothing visible but is still stored.
     */
    private fun switchLinkMode(mode: String?) {
        val mode = mode ?: return
        if (mode.isEmpty()) return
        val myuid = UserUtilsLite.getUserId()
        if (listener.isLinkingUser(myuid)) {
            currentMode = mode
            return
        }
        if (!currentMode.equals(mode)) {
            //说明本地模式不同
            when (mode) {
                "ar" -> {
                    showWidgetInfo("ar", true, false, false, true, 3)
                    VideoRenderEngine.setLinkMode(false, 3)
                }
                "video" -> {
                    showWidgetInfo("video", false, true, true, true, 2)
                    VideoRenderEngine.setLinkMode(false, 2)
                }
                "audio" -> {
                    showWidgetInfo("audio", false, false, false, true, 4)
                    // For audio, the first render argument is the inverse of
                    // LinkConfig.isLinkPublishBlackVideo2.
                    if (LinkConfig.isLinkPublishBlackVideo2)
                        VideoRenderEngine.setLinkMode(false, 4)
                    else
                        VideoRenderEngine.setLinkMode(true, 4)
                }
            }
        }
        this.currentMode = mode
    }

    /**
     * The manager is created on first use and kept. It is created even when the activity is
     * missing, but no dialog is shown then. The trailing arguments pass supportCamera,
     * !isPartyRoom and the mode.
     */
    private fun showCtrlDialog(supportCamera: Boolean, mode: String?) {
        if (ctrlDialogManager == null) {
            ctrlDialogManager = PRoomCtrlDialogManager()
        }
        getActivity() ?: return
        ctrlDialogManager?.showDialog(
            getActivity(),
            object : LianmaiCtrlCallback {
                override fun onLargeSubtitleClick() {
                    dismissCtrlDialog()
                    groupListener?.onLargeSubtitleSelected()
                }

                override fun onFaceUClick() {
                    this@LiveProomLinkViewModel.showChooseFace()
                }

                override fun onMeiyanClick() {
                    this@LiveProomLinkViewModel.showBeautyEngine()
                }

                override fun onVirtualSelect() {
                    dismissCtrlDialog()
                    this@LiveProomLinkViewModel.showVirtualSelect(false)
                }

                override fun onVirtualBgSelect() {
                    dismissCtrlDialog()
                    this@LiveProomLinkViewModel.showVirtualSelect(true)
                }

                override fun onQuitLianmaiClick() {
                    FinderEventsManager.reportClick("click_avatar_wheat_cutting_button")
                    this@LiveProomLinkViewModel.showQuitLinkDialog()
                }

                // Builds a control bean for the user's own seat. The video flag is 1 or 0 from the
                // seat's video state. Nothing opens if the user has no seat or no ProomUser.
                override fun onAudioClick(isMute: Boolean) {
                    dismissCtrlDialog()
                    val seatKey = listener.getSeatOfUid(UserUtilsLite.getUserId()) ?: return
                    val seatIndex = listener.getSeatIndex(seatKey) ?: 0
                    val mute = listener.isSeatMuted(seatKey) ?: false
                    val video = listener.isSeatVideoOn(seatKey) ?: false
                    val user = listener.getProomUser(UserUtilsLite.getUserId()) ?: return
                    val bean = DyMuteButtonView.createLinkControl(
                        if (video) 1 else 0,
                        false,
                        false,
                        user,
                        linkStateManager.roomId,
                        linkStateManager.hostUid
                    )
                    showMineControlDialog(bean)
                }

                // Camera switching is left to the host through Listener.switchCamera.
                override fun onSwitchCameraClick() {
                    dismissCtrlDialog()
                    listener.switchCamera()
                }

            }, false, true, supportCamera, !isPartyRoom, mode
        )
    }

    /**
     * A new control dialog is created for every call. The reference is kept so
     * dismissMineControlIfMatch can close it when a matching chat or end message arrives.
     */
    fun showMineControlDialog(controlBean: LinkControlBean) {
        val activity = getActivity() ?: return
        mineControlDialog = LinkMineControlDialog(activity).apply {
            setOwnerActivity(activity)
            setData(getPermission(), controlBean)
            show()
        }
    }

    private fun dismissCtrlDialog() {
        ctrlDialogManager?.dismissDialog()
    }

    fun showChooseFace() {
        getActivity() ?: return
        if (chooseFaceDialog == null) {
            showChooseFaceDialog()
        }
        chooseFaceDialog?.show()
    }

    /**
     * The dialog is created once. isBgSelect = true calls startSelection and false calls
     * stopSelection, each before showing.
     */
    fun showVirtualSelect(isBgSelect: Boolean) {
        getActivity() ?: return
        if (virtualSelectDialog == null) {
            showVirtualLiveSelectDialog()
        }
        if (isBgSelect) {
            virtualSelectDialog?.startSelection()
        } else {
            virtualSelectDialog?.stopSelection()
        }
        virtualSelectDialog?.show()
    }

    /**
     * Wraps the flags in a WidgetExtInfo and hands it to the host to display.
     */
    private fun showWidgetInfo(
        mode: String,
        isVirtualLiveShow: Boolean,
        includeEffect: Boolean,
        isVisible: Boolean,
        showInLiveStream: Boolean,
        virtualLiveMode: Int
    ) {
        val info = WidgetExtInfo(
            isVirtualLiveShow, includeEffect, isVisible, showInLiveStream, virtualLiveMode
        )
        listener.showWidget(info)
    }

    /**
     * Reads the server-side connected flag, not the media state, so it is true only after
     * markConnected or connectMic.
     */
    fun isLinking(): Boolean {
        return linkStateManager.isConnected
    }

    fun setRenderSurface(videoTargetScreenSurface: TargetScreenSurface) {
        linkManager.bindTargetScreen(videoTargetScreenSurface, getActivity())
    }

    /**
     * Does nothing unless low latency is wanted and not yet started, and a room id is available.
     * The started flag is set before the call so a second call cannot start a second session.
     * Missing host uid or live id are sent as "".
     */
    private fun startLowLatency() {
        LogManagerLite.getInstance().log(
            "proom-new",
            "onStartLowLatency startLowLatency=$isLowLatencyStarted ,isLowLatency = $isLowLatency"
        )
        if (isLowLatencyStarted || !isLowLatency) return
        val roomId = roomInfoListener?.getRoomId() ?: return
        isLowLatencyStarted = true
        val hostUid = linkStateManager.hostUid ?: ""
        val linkSeiId = linkStateManager.roomId ?: ""
        linkManager.startLowLatency(roomId, hostUid, linkSeiId)
    }

    /**
     * Ends the session only if startLowLatency started one, and clears the flag first.
     */
    private fun stopLowLatency() {
        LogManagerLite.getInstance().log(
            "proom-new",
            "onStopLowLatency startLowLatency=$isLowLatencyStarted"
        )
        if (!isLowLatencyStarted) return
        isLowLatencyStarted = false
        linkManager.endSession()
    }

    /**
     * If the host reports a link operation in progress, only the control dialog closes. Otherwise
     * a confirm dialog appears, and OK asks the server to end the link. Media is released later by
     * onEndSuccess.
     */
    fun showQuitLinkDialog() {
        getActivity() ?: return
        if (listener.isLinkOperating()) {
            dismissCtrlDialog()
            return
        }
        val dialog = CustomDialogNew(getActivity())
        dialog.setContent("确定关闭连线？")
        dialog.setCanceledOnTouchOutside(false)
        dialog.setDismissListener(object : CustomDialogNew.DismissListener() {
            override fun Trigger(p0: Any?) {}
            override fun onClickCancel() {}
            override fun onCLickOk() {
                dismissCtrlDialog()
                clearLinkState()
            }
        })
        dialog.show()
    }

    /**
     * Stops the media using the join info from the last accepted link, resets the state manager
     * and tells both listeners. KTV playback is stopped only when those singletons already exist,
     * so none are created here.
     */
    private fun releaseLinkResources() {
        linkManager.stopLink(false, acceptBean?.rtcJoinBean)
        linkStateManager.resetAfterEnd()
        roomInfoListener?.onLinkUserChanged(false)
        groupListener?.onLinkReleased()
        if (KtvPlayer.hasInstance()) {
            KtvPlayer.getInstance().stop()
        }
        if (KtvManager.hasInstance()) {
            KtvManager.getInstance().stop()
        }
    }

    /**
     * Returns true only when the request list dialog exists and is showing. It then switches the
     * list's mode to match isLinking().
     */
    private fun refreshLinkRequestList(): Boolean {
        val dialog = linkRequestListDialog ?: return false
        if (!dialog.isDialogShowing) return false
        dialog.setMaiXuMode(isLinking())
        return true
    }

    /**
     * Returns false and calls close(true) at once when not connected. It returns false without
     * calling close when no activity exists. When connected it shows a confirm dialog and returns
     * true, and the caller must then wait for close(false). The owner path with tips suppressed
     * stops the preview and exits 500 ms later without ending the link. The other path ends the
     * link first.
     */
    fun confirmExitRoom(
        isBack: Boolean,
        livingJumpId: String?,
        close: (Boolean) -> Unit
    ): Boolean {
        getActivity() ?: return false
        if (!linkStateManager.isConnected) {
            close.invoke(true)
            return false
        }
        if (isListenerTipSuppressed() && ProomStateGetter.isRoomOwner()) {
            val quitDialog = PersonalRoomQuitDialog(getActivity()!!).apply {
                setCanceledOnTouchOutside(true)
                setDismissListener(object : CustomDialogNew.DismissListener() {
                    override fun Trigger(p0: Any?) {
                    }

                    override fun onCLickOk() {
                        listener.stopLinkPreview()
                        val handler = listener.getHandler()
                        // The exit runs on the host handler 500 ms after the preview stops, with
                        // linkEnd = false and no jump id.
                        handler?.postDelayed({ exitRoom(isBack, false, null, close) }, 500)
                    }

                    override fun onClickCancel() {
                    }
                })
            }
            quitDialog.show()
        } else {
            val dialog = CustomDialogNew(getActivity())
            dialog.setContent("您正在连麦，确定结束连麦且退出房间？")
            dialog.setCanceledOnTouchOutside(false)
            dialog.setDismissListener(object : CustomDialogNew.DismissListener() {
                override fun Trigger(p0: Any?) {}
                override fun onClickCancel() {}
                override fun onCLickOk() {
                    exitRoom(isBack, true, livingJumpId, close)
                }
            })
            dialog.show()
        }
        return true
    }

    /**
     * Runs in a fixed order: back handling, then an optional end-link request, then an
     * unconditional media release, then a jump to livingJumpId if one is set, then close(false).
     * The host's onLinkBackPressed runs only when the group listener handles the back press.
     */
    fun exitRoom(isback: Boolean, linkEnd: Boolean, livingJumpId: String?, close: (Boolean) -> Unit) {
        getActivity() ?: return
        if (isback) {
            if (groupListener?.onBackPressed() == true) {
                listener.onLinkBackPressed()
            }
        }
        if (linkEnd) {
            clearLinkState()
        }
        releaseLinkResources()
        if (!TextUtils.isEmpty(livingJumpId)) {
            HjGT.jump(getActivity(), livingJumpId)
        }
        close.invoke(false)
    }

    /**
     * Publishing stops first. If still connected, the link resumes after 1 s, and the user counts
     * as a link user again only if resumeLink returns true. Low latency is retried after 2 s so it
     * follows the resume. When not connected, low latency is retried at once.
     */
    fun onActivityStart() {
        linkManager.stopPublishing()
        if (linkStateManager.isConnected) {
            viewModelScope.launch {
                delay(1000)
                if (linkManager.resumeLink(acceptBean?.rtcJoinBean)) {
                    roomInfoListener?.onLinkUserChanged(true)
                }
                VideoRenderEngine.resumeRender()
            }
            viewModelScope.launch {
                delay(2000)
                resumeLowLatencyIfNeeded()
            }
        } else {
            resumeLowLatencyIfNeeded()
        }
    }

    /**
     * The user stops counting as a link user while paused, and publishing is restarted through the
     * link manager.
     */
    fun onActivityPause() {
        roomInfoListener?.onLinkUserChanged(false)
        linkManager.restartPublish()
    }

    fun refreshRtcUser() {
        linkManager.setUserSign(UserUtilsLite.getUserId(), UserUtilsLite.getUserToken())
    }

    fun setTcrListener(tcrListener: LinkPublishManager.LinkTcrListener) {
        linkManager.setTcrListener(tcrListener)
    }

    fun setRtcBizListener(rtcBizListener: CommonRtcBizListener?) {
        linkManager.setRtcBizListener(rtcBizListener)
    }

    /**
     * proomId is stored as hostUid and liveId as roomId. The rest of this class reads them under
     * those names, for example when requestLinkPermissions compares roomId to hostUid. The party
     * flag also goes to the link manager.
     */
    fun initRoomInfo(proomId: String, liveId: String, isPartyRoom: Boolean) {
        StringBuilder().append("initRoomInfo::   roomId = ").append(proomId).append("  , liveId = ")
            .append(liveId)
        linkStateManager.hostUid = proomId
        linkStateManager.roomId = liveId
        this.isPartyRoom = isPartyRoom
        linkManager.setPartyRoom(isPartyRoom)
    }

    /**
     * Falls back to a fixed default channel when the room has none. The author id, converted by
     * userIdToInt, is used both as the play uid and as the publish config uid.
     */
    fun joinLinkChannel(authorId: String) {
        val infoListener = roomInfoListener ?: return
        var tmpChannel = infoListener.getChannel()
        if (TextUtils.isEmpty(tmpChannel)) {
            LogManager.getInstance().log("proom-new", "tmpChannel为空")
        }
        if (TextUtils.isEmpty(tmpChannel)) {
            tmpChannel = "live_bralefen_v2"
        }
        val playUid = userIdToInt(authorId)
        val roomInfo = LinkPlayManager.LinkRoomInfo(tmpChannel, playUid)
        val publishConfig = LinkPublishManager.LinkPublishConfig(
            tmpChannel,
            "bralefen",
            UserUtilsLite.getUserId(),
            UserUtilsLite.getUserToken()
        )
        publishConfig.setUid(playUid)
        linkManager.startPlay(roomInfo, publishConfig)
    }

    /**
     * Parses the id as a Long, using 0 for null or non-numeric text, keeps the low 32 bits, then
     * takes the absolute value. For example, "123" gives 123, "abc" gives 0 and "4294967297" gives
     * 1.
     */
    private fun userIdToInt(userId: String?): Int {
        return abs(NumberUtils.parseLongOr(userId ?: "0", 0L).toInt())
    }

    private fun isActivityUnusable(activity: Activity?): Boolean {
        return activity == null || activity.isFinishing || activity.isDestroyed
    }

    /**
     * Redraws the request list's item without checking whether it is showing.
     */
    fun resetLinkRequestList() {
        linkRequestListDialog?.refreshMaiXuItem()
    }

    fun onLinkStatusRefresh() {
        refreshLinkRequestList()
    }

    fun setVideoProfile(profile: Int, scenario: Int) {
        linkManager.setVideoProfile(profile, scenario)
    }

    /**
     * Only admins have the request list refreshed when entering.
     */
    fun refreshLinkRequestListOnEnter() {
        if (PRoomPermission.isAdmin(getPermission())) {
            refreshLinkRequestList()
        }
    }

    /**
     * Returns the applied flag, which is true while a request is pending and not yet connected.
     */
    fun isLinkingAsGuest(): Boolean {
        return linkStateManager.isApplied
    }

    fun dismissLinkRequestList() {
        linkRequestListDialog?.let {
            if (!it.isDialogShowing) return@let
            it.dismissDialog()
        }
    }

    fun isRequestListShowing(): Boolean {
        return linkRequestListDialog?.isDialogShowing == true
    }

    /**
     * False when the current user is not in the room.
     */
    private fun isVideoOpen(): Boolean {
        val user = listener.getProomUser(UserUtilsLite.getUserId()) ?: return false
        return user.isProomOpenVideo()
    }

    /**
     * Applies a server switch under these rules. Once switching is disabled, low latency is forced
     * off. A request for false disables all later switches. A request equal to the current value
     * is ignored. The second applied switch disables later ones. Going from on to off notifies the
     * host and ends the session unless media is linking. Going from off to on only sets the flag,
     * and the session starts later through resumeLowLatencyIfNeeded.
     */
    fun switchLowLatency(lowLatency: Boolean) {
        if (!canChangeLowLatency) {
            linkManager.setLowLatency(false)
            LogManagerLite.getInstance().log(
                "proom-new",
                "服务端切低延迟lowLatency = $lowLatency canChangeLowlatency不许切"
            )
            return
        }
        if (!lowLatency) {
            canChangeLowLatency = false
            LogManagerLite.getInstance().log(
                "proom-new",
                "服务端切低延迟lowLatency = $lowLatency,切了非低延迟，以后就不切了"
            )
        }
        if (isLowLatency == lowLatency) {
            LogManagerLite.getInstance().log(
                "proom-new",
                "服务端切低延迟lowLatency = $lowLatency,和之前一样，不切了"
            )
            return
        }
        // For example, starting from off, the server sends true (count 1, now on) and then false
        // (the false request already disables switching). A third request of true is then refused
        // and forces off.
        if (lowLatencySwitchCount.incrementAndGet() >= 2) {
            canChangeLowLatency = false
            LogManagerLite.getInstance().log("proom-new", "服务端切了2次，以后不切了")
        }
        if (isLowLatency && !lowLatency) {
            canChangeLowLatency = false
            setLowLatency(lowLatency)
            LogManagerLite.getInstance().log("proom-new", "低延迟切了非低延迟，以后也不切了")
            listener.onLowLatencyChanged(false)
            if (!linkManager.isLinking()) {
                LogManagerLite.getInstance().log("proom-new", "服务端控制，切换非低延迟")
                stopLowLatency()
            }
            LogManagerLite.getInstance().log(
                "proom-new",
                "服务端控制，切换非低延迟,由于上麦中，只切状态$isLowLatency"
            )
            linkManager.setLowLatency(lowLatency)
            return
        }
        setLowLatency(lowLatency)
        LogManagerLite.getInstance().log(
            "proom-new",
            "服务端控制,尝试使用低延迟$lowLatency"
        )
    }

    /**
     * Only records the wanted mode. Starting and stopping the session are done by startLowLatency
     * and stopLowLatency.
     */
    private fun setLowLatency(lowLatency: Boolean) {
        isLowLatency = lowLatency
    }

    private fun isListenerTipSuppressed(): Boolean {
        return listener.isTipSuppressed()
    }

    fun checkLowLatencyStart() {
        resumeLowLatencyIfNeeded()
    }

    /**
     * Starts the session only when low latency is wanted. startLowLatency also skips the call if a
     * session is already running.
     */
    fun resumeLowLatencyIfNeeded() {
        if (!this.isLowLatency) {
            return
        }
        this.startLowLatency()
    }

    /**
     * Returns "" when the user is not in the room or has no mode, so callers always get a non-null
     * string.
     */
    private fun getUserMode(): String {
        val user = listener.getProomUser(UserUtilsLite.getUserId())
        return user?.mode?.takeIf { it.isNotEmpty() } ?: ""
    }

    /**
     * Holds the last accepted link. It is set only in startLinkWithBean after the room id check,
     * and its rtcJoinBean is reused by the stop, resume and release calls.
     */
    var acceptBean: ProomAcceptBean? = null
        private set

    /**
     * Actions from the admin request list dialog. The list always treats this side as an audience,
     * and the control beans are built from the host's seat data in the same way as onAudioClick.
     */
    private val itemClickListener = object : PRoomManagerLXSQListView.OnItemClickListener {
        override fun getPermission(): PRoomPermission? {
            return listener.getPermission()
        }

        override fun isAudience(): Boolean {
            return true
        }

        override fun onCtrlClick(isSupportCamera: Boolean) {
            if (isLinking()) {
                showLinkCtrlDialog()
            }
        }

        // Runs the same guards as requestLinkPermissions: the invite dialog, room id, canLink, a
        // phone call outside party rooms, and in party rooms an existing link or request. After
        // link permission is granted, any old preview is dismissed and a new preview dialog with
        // mode 0 is shown.
        override fun onUnClickLianmai(applyPosition: Int, isHostSeat: Boolean) {
            getActivity() ?: return
            try {
                if (LianMaiInviteDialog.showADialog(getActivity(), null)) {
                    return
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            if (TextUtils.isEmpty(linkStateManager.roomId)) return
            if (!canLink()) return
            if (!isPartyRoom && VideoUtil.isInPhoneCall()) {
                VideoUtil.showPhoneCallTip(getActivity())
                return
            }
            if (isPartyRoom && (isLinking() || isLinkingAsGuest())) {
                return
            }
            val permissionManager = PermissionManager()
            permissionManager.requestLinkPermission(
                getActivity(),
                object : PermissionManager.PermissionRequstCallBack() {
                    override fun onSuccess() {
                        val activity = getActivity() ?: return
                        cameraPreviewDialog?.dismiss()
                        cameraPreviewDialog = null
                        createCameraPreviewDialog(activity, 0).show()
                    }

                    override fun onFail() {
                    }
                }
            )
        }

        // Opens the control dialog for the tapped user. It stops silently if the item has no user,
        // the user has no seat, or the host has no ProomUser for them.
        override fun onControlClick(linkUserItemBean: LinkUserListData.LinkUserItemBean?) {
            val user = linkUserItemBean?.user ?: return
            val uid = user.uid
            val seatKey = listener.getSeatOfUid(uid) ?: return
            val seatIndex = listener.getSeatIndex(seatKey) ?: 0
            val mute = listener.isSeatMuted(seatKey) ?: false
            val video = listener.isSeatVideoOn(seatKey) ?: false
            val proomUser =
                listener.getProomUser(uid!!) ?: return
            val bean = DyMuteButtonView.createLinkControl(
                if (video) 1 else 0,
                false,
                false,
                proomUser,
                linkStateManager.roomId,
                linkStateManager.hostUid
            )
            showMineControlDialog(bean)
        }

        override fun onAvatarClick(auchorBean: AuchorBean) {
            groupListener?.onUserClicked(
                auchorBean.uid,
                auchorBean.display_uid,
                auchorBean.getVerifiedName(),
                "",
                auchorBean
            )
        }

        // Builds the same bean as onControlClick but returns it. The result is null when the user,
        // seat or ProomUser is missing.
        override fun getControlBean(linkUserItemBean: LinkUserListData.LinkUserItemBean?): LinkControlBean? {
            val user = linkUserItemBean?.user ?: return null
            val uid = user.uid
            val seatKey = listener.getSeatOfUid(uid) ?: return null
            val seatIndex = listener.getSeatIndex(seatKey) ?: 0
            val mute = listener.isSeatMuted(seatKey) ?: false
            val video = listener.isSeatVideoOn(seatKey) ?: false
            val proomUser =
                listener.getProomUser(uid!!) ?: return null
            return DyMuteButtonView.createLinkControl(
                if (video) 1 else 0,
                false,
                false,
                proomUser,
                linkStateManager.roomId,
                linkStateManager.hostUid
            )
        }

        override fun getContext(): Context? {
            return getActivity()
        }
    }

    /**
     * The dialog is created on first use and reused. It is opened for the current room with the
     * user's video and link state and the item click listener.
     */
    private fun showLinkRequestList() {
        getActivity() ?: return
        if (linkRequestListDialog == null) {
            linkRequestListDialog = PRoomManagerLinkRequestListDialog()
        }
        linkRequestListDialog?.showDialog(
            getActivity(),
            linkStateManager.roomId,
            false,
            isVideoOpen(),
            isLinking(),
            true,
            false,
            -1,
            itemClickListener
        )
    }

    fun getActivity(): Activity? {
        return listener.getActivity()
    }

    fun getPermission(): PRoomPermission? {
        return listener.getPermission()
    }

    fun onRtcStats(stats: IMineRtcListener.RtcStats?) {
        linkManager.onRtcStats(stats)
    }

    fun onRtcStatsSnapshot(stats: IMineRtcListener.RtcStats?) {
        linkManager.onRtcStatsRefresh(stats)
    }

    fun onLocalVideoStats(stats: IMineRtcListener.LocalVideoStats?) {
        linkManager.onLocalVideoStats(stats)
    }

    fun onRemoteVideoStats(stats: IMineRtcListener.RemoteVideoStats?) {
        linkManager.onRemoteVideoStats(stats)
    }

    /**
     * The spectrum session belongs to the link manager. The publish and low-latency callbacks
     * re-bind it to the RTC engine.
     */
    fun getAudioSpectrumSession(): RoomAudioSpectrumSession {
        return linkManager.getSpectrumSession()
    }

    fun onLinkDisconnect(uid: String?, reason: Int) {
        linkManager.onUserOffline(uid, reason)
    }

    @JvmOverloads
    fun applyLinkSeat(roomId: String, seat: String = "-1") {
        getActivity() ?: return
        if (!UserUtilsLite.isLogin()) {
            ActivityJumpUtils.jumpLoginActivity(getActivity())
            return
        }
        linkRequestListDialog?.dismissDialog()
        ctrlDialogManager?.dismissDialog()
        NobleInvisibleHelper.getInstance().showDialog(
            getActivity(),
            object : NobleInvisibleHelper.InvisibleDialogCallBack {
                override fun onInvisibleDialogIgnore() {
                    requestLinkPermissions(
                        seat,
                        false,
                        true,
                        PRoomPermission.isAdmin(getPermission()),
                        true,
                        "",
                        roomId
                    )
                }

                override fun onInvisibleDialogOK() {
                    requestLinkPermissions(
                        seat,
                        false,
                        true,
                        PRoomPermission.isAdmin(getPermission()),
                        true,
                        "",
                        roomId
                    )
                    groupListener?.onLinkConfirmed()
                }

                override fun onInvisibleDialogCancel() {
                }
            })
    }

    /**
     * Does nothing when already connected or when neither camera nor audio is needed. Camera alone
     * without video permission shows a toast. Camera with audio but without video permission falls
     * back to audio only: needsCamera && canApplyVideo is false. For example, (true, true) without
     * permission requests (false, true).
     */
    fun requestLinkSeat(index: String, needsCamera: Boolean, needsAudio: Boolean) {
        getActivity() ?: return
        if (!UserUtilsLite.isLogin()) {
            ActivityJumpUtils.jumpLoginActivity(getActivity())
            return
        }
        if (linkStateManager.isConnected) return
        val canApplyVideo = PRoomPermission.canApplyVideo(getPermission())
        if (!needsCamera && !needsAudio) return
        if (needsCamera && !needsAudio && !canApplyVideo) {
            ToastUtils.showResToast(AppEnvLite.getContext(), R.string.proom_link_video_not_allowed)
            return
        }
        NobleInvisibleHelper.getInstance().showDialog(
            getActivity(),
            object : NobleInvisibleHelper.InvisibleDialogCallBack {
                override fun onInvisibleDialogIgnore() {
                    requestLinkPermissions(
                        index,
                        needsCamera && canApplyVideo,
                        needsAudio,
                        PRoomPermission.isAdmin(getPermission()),
                        false,
                        ""
                    )
                }

                override fun onInvisibleDialogOK() {
                    requestLinkPermissions(
                        index,
                        needsCamera && canApplyVideo,
                        needsAudio,
                        PRoomPermission.isAdmin(getPermission()),
                        false,
                        ""
                    )
                    groupListener?.onLinkConfirmed()
                }

                override fun onInvisibleDialogCancel() {
                }
            })
    }

    /**
     * Admins get the request list, and a click from the avatar frame is also reported. A connected
     * user gets the control dialog. Anyone else goes through the invisible dialog to an audio-only
     * guest request for any seat ("-1").
     */
    fun onLinkEntryClicked(from: String?) {
        getActivity() ?: return
        if (!UserUtilsLite.isLogin()) {
            ActivityJumpUtils.jumpLoginActivity(getActivity())
            return
        }
        if (PRoomPermission.isAdmin(getPermission())) {
            if ("clickAvatorFrame" == from) {
                FinderEventsManager.reportManageClick("more_management_button")
            }
            showLinkRequestList()
        } else if (linkStateManager.isConnected) {
            showLinkCtrlDialog()
        } else {
            NobleInvisibleHelper.getInstance().showDialog(
                getActivity(),
                object : NobleInvisibleHelper.InvisibleDialogCallBack {
                    override fun onInvisibleDialogIgnore() {
                        requestLinkPermissions(
                            "-1",
                            false,
                            true,
                            false,
                            true,
                            ""
                        )
                    }

                    override fun onInvisibleDialogOK() {
                        requestLinkPermissions(
                            "-1",
                            false,
                            true,
                            false,
                            true,
                            ""
                        )
                        groupListener?.onLinkConfirmed()
                    }

                    override fun onInvisibleDialogCancel() {
                    }
                })
        }
    }

    /**
     * Stops early when the float window shows, there is no activity or live id, linking is not
     * allowed, or an invite dialog takes over. It also stops when a non-empty roomId differs from
     * hostUid, or when linkBlocked is set, since && binds before ||. Camera and audio permissions
     * are asked only for a free video seat, and audio alone otherwise.
     */
    internal fun requestLinkPermissions(
        seat: String,
        isHost: Boolean,
        isGuest: Boolean,
        isAdmin: Boolean,
        isOnlyGuest: Boolean,
        mode: String,
        roomId: String = ""
    ) {
        if (WatchesLiveFloatWindowHelper.isShowing()) return
        getActivity() ?: return
        if (TextUtils.isEmpty(linkStateManager.roomId)) return
        if (!canLink()) return
        if (!TextUtils.isEmpty(roomId) && !TextUtils.equals(linkStateManager.hostUid, roomId) || linkBlocked) {
            return
        }
        try {
            if (LianMaiInviteDialog.showADialog(getActivity(), null)) {
                return
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val seatState = listener.getSeatIndex(seat)
        // Takes the value from getSeatIndex and passes it to ProomStateUtils.isVideoOn. A missing
        // seat counts as not video.
        val isCamPos = seatState?.let { ProomStateUtils.isVideoOn(it) } ?: false
        val usedSeat = listener.isSeatOccupied(seat)
        val onlyDeniedOnePermission = isCamPos && !usedSeat
        val permissions =
            if (onlyDeniedOnePermission) PermissionValue.cameraAndAudioPermissions() else PermissionValue.audioPermissions()
        PermissionManager().requestPermissions(
            getActivity(),
            object : PermissionCallBack {
                override fun onDenied(strs: List<String>) {
                    // Only admin requests dismiss the prepare dialog on denial.
                    if (isAdmin) {
                        prepareDialog?.dismiss()
                    }
                }

                override fun onGranted(strs: List<String>) {
                    getActivity() ?: return
                    // A prepare dialog that is already open blocks a second one. An occupied seat,
                    // or a non-video seat outside a party room, opens the dialog at once. Other
                    // cases first call prepareLink and open the dialog only on success, and a
                    // failure shows the server message.
                    if (prepareDialog?.isShowing == true) return
                    if (usedSeat) {
                        showLinkPrepareDialog(isHost, isGuest, isAdmin, isOnlyGuest, seat, mode)
                    } else if (!isCamPos && !isPartyRoom) {
                        showLinkPrepareDialog(isHost, isGuest, isAdmin, isOnlyGuest, seat, mode)
                    } else {
                        ProomNetUtils.prepareLink(
                            linkStateManager.hostUid,
                            linkStateManager.roomId,
                            object : ModelRequestListener<LinkPrepareBean> {
                                override fun onAsyncResponse(response: LinkPrepareBean?) {}

                                override fun onResponse(response: LinkPrepareBean?) {
                                    getActivity() ?: return
                                    showLinkPrepareDialog(isHost, isGuest, isAdmin, isOnlyGuest, seat, mode)
                                }

                                override fun onFailure(
                                    e: HttpError?,
                                    errno: Int,
                                    msg: String?,
                                    response: LinkPrepareBean?
                                ) {
                                    ToastUtils.showToast(AppEnvLite.getContext(), msg)
                                }
                            })
                    }
                }

                override fun onShowRationale(strs: List<String>): Boolean {
                    return false
                }
            },
            *permissions
        )
    }

    /**
     * onlyGuest is true when video cannot be applied or the caller asked for guest only. The new
     * dialog replaces the stored one and gets a listener that holds the state manager weakly. If
     * prepareLinkWithCallback returns false after showing, the dialog is dismissed again.
     * Otherwise its result arrives through onLinkPrepared or onPrepareFailed.
     */
    internal fun showLinkPrepareDialog(
        isHost: Boolean,
        isGuest: Boolean,
        isAdmin: Boolean,
        isOnlyGuest: Boolean,
        apply_pos: String,
        mode: String
    ) {
        getActivity() ?: return
        val onlyGuest = !PRoomPermission.canApplyVideo(getPermission()) || isOnlyGuest
        prepareDialog = ProomLinkPrepareDialog(
            getActivity()!!,
            isHost,
            isGuest,
            isAdmin,
            onlyGuest
        )
        prepareDialog?.setLinkPrepareListener(
            WeakLinkPrepareListener(
                linkStateManager,
                apply_pos,
                mode
            )
        )
        prepareDialog?.show()
        if (!linkStateManager.prepareLinkWithCallback()) {
            prepareDialog?.dismiss()
        }
    }

    /**
     * Calls onDenied with an empty list, without asking the system, when there is no activity,
     * linking is not allowed, or a non-party room is in a phone call. The phone call tip is also
     * shown. Otherwise it asks for camera and audio when video is requested, and audio alone when
     * not.
     */
    private fun requestLinkPermissionsCheck(
        callBack: PermissionCallBack,
        isRequeseVideo: Boolean
    ) {
        if (getActivity() == null || !canLink()) {
            callBack.onDenied(emptyList())
            return
        }
        if (!isPartyRoom && VideoUtil.isInPhoneCall()) {
            callBack.onDenied(emptyList())
            VideoUtil.showPhoneCallTip(getActivity())
            return
        }
        val permissionManager = PermissionManager()
        val permissions =
            if (isRequeseVideo) PermissionValue.cameraAndAudioPermissions() else PermissionValue.audioPermissions()
        permissionManager.requestPermissions(
            getActivity(),
            callBack,
            *permissions
        )
    }

    /**
     * Only asks the server to end. Media release follows in onEndSuccess.
     */
    private fun clearLinkState() {
        linkStateManager.endLink()
    }

    /**
     * Closes the control dialog only if it is showing and belongs to the same uid and link id.
     */
    private fun dismissMineControlIfMatch(uid: String?, linkId: String?) {
        mineControlDialog?.let {
            if (!it.isShowing) return@let
            if (it.isSameLink(uid, linkId)) {
                it.dismiss()
            }
        }
    }

    /**
     * The click is reported before the permission check, so a refused toggle is still reported. No
     * local state changes here. The server is asked to set audio to the opposite of its current
     * state, and a failure shows the server message.
     */
    fun toggleAudio() {
        val user = listener.getProomUser(UserUtilsLite.getUserId()) ?: return
        val proomOpenAudio = user.isProomOpenAudio()
        val enabled = !proomOpenAudio
        if (proomOpenAudio) {
            FinderEventsManager.reportSoundClick("external_closing_sound_button")
        } else {
            FinderEventsManager.reportSoundClick("external_on_sound_button")
        }
        if (!user.isProomAllowAudio()) {
            ToastUtils.showResToast(BaseApplication.getContext(), R.string.proom_link_audio_not_allowed)
            return
        }
        ProomNetUtils.setLinkStreamEnabled(
            linkStateManager.hostUid,
            linkStateManager.roomId,
            user.link_id,
            true,
            enabled,
            object : ModelRequestListener<BaseBean> {
                override fun onAsyncResponse(response: BaseBean?) {}

                override fun onResponse(response: BaseBean?) {
                }

                override fun onFailure(e: HttpError?, errno: Int, msg: String?, response: BaseBean?) {
                    ToastUtils.showToast(AppEnvLite.getContext(), msg)
                }
            }
        )
    }

    fun clearLinkStateOnEnd() {
        clearLinkState()
    }

    /**
     * Runs in this order: the listeners are told, the volume listener is removed, and media stops.
     * The group listener is dropped before the server is told to end a connected link or withdraw
     * a pending request. Then the low-latency flags and the switch counter are reset so the next
     * room starts fresh.
     */
    fun releaseRoom() {
        LogManager.getInstance().log("proom-new", "releaseRoom()")
        roomInfoListener?.onRoomRelease()
        roomInfoListener?.onLinkUserChanged(false)
        linkManager.setAudioVolumeListener(false, null)
        linkManager.stopLink(true, acceptBean?.rtcJoinBean)
        groupListener = null
        if (linkStateManager.isConnected) {
            linkStateManager.endLink()
        } else if (linkStateManager.isApplied) {
            linkStateManager.requestEndLink()
        }
        setLowLatency(false)
        inLinkRoom = false
        canChangeLowLatency = true
        lowLatencySwitchCount.set(0)
    }

    fun setInLinkRoom(inLinkRoom: Boolean) {
        this.inLinkRoom = inLinkRoom
    }

    private fun dismissCameraPreview() {
        cameraPreviewDialog?.dismiss()
    }

    fun hideCameraPreview() {
        cameraPreviewDialog?.dismiss()
    }

    fun onPauseCameraPreview() {
        cameraPreviewDialog?.onPause()
    }

    fun onResumeCameraPreview() {
        cameraPreviewDialog?.onResume()
    }

    /**
     * Sends the end request and releases media at once, without waiting for onEndSuccess.
     */
    fun stopLinkAndRelease() {
        linkStateManager.endLink()
        releaseLinkResources()
    }

    /**
     * Only an accept for the current user starts anything. Without join info it shows a toast and
     * leaves the state unchanged. Otherwise the prepare dialog closes, an auto invite also closes
     * the camera preview, and permissions are checked, with the camera included when av_flags has
     * video. Denial records the link id and withdraws. A grant records the link id, and an auto
     * invite with the tip enabled goes through the tip first. The list refreshes for every accept.
     */
    fun onLinkAccept(acceptBean: ProomAcceptBean) {
        LogManager.getInstance().log(
            "proom-new",
            "group, onLinkAccept, uid=" + acceptBean.uid + " autoInvite=" + acceptBean.isAutoInvite() + ", linkId=" + acceptBean.link_id
        )
        if (TextUtils.equals(UserUtilsLite.getUserId(), acceptBean.uid)) {
            if (acceptBean.rtcJoinBean == null) {
                ToastUtils.showToast(
                    AppEnvLite.getContext(),
                    "目前版本较低，请升级新版本"
                )
                return
            }
            val dialog = prepareDialog
            if (dialog?.isShowing == true) {
                prepareDialog?.dismiss()
            }
            val previewActivity = getActivity()
            if (previewActivity != null) {
                if (acceptBean.isAutoInvite()) {
                    dismissCameraPreview()
                }
                val avFlag = AvFlagManager(acceptBean.av_flags).hasVideo()
                requestLinkPermissionsCheck(object : PermissionCallBack {
                    override fun onDenied(strs: List<String>) {
                        linkStateManager.linkId = acceptBean.link_id
                        linkStateManager.requestEndLink()
                    }

                    override fun onGranted(strs: List<String>) {
                        linkStateManager.linkId = acceptBean.link_id
                        val isMuted =
                            PreferenceManager.isLinkTipEnabled() && acceptBean.isAutoInvite()
                        handleLinkAccept(
                            acceptBean,
                            previewActivity,
                            isMuted
                        )
                    }

                    override fun onShowRationale(strs: List<String>): Boolean {
                        return false
                    }
                }, avFlag)
            }
        }
        refreshLinkRequestList()
    }

    /**
     * With isMuted set and the tip not suppressed, a non-empty tip dialog is shown first. Confirm
     * calls this again with isMuted = false, cancel withdraws the link, and never-show-again turns
     * the tip preference off. Without a tip text or activity the link starts at once, after
     * applying any stream FPS settings. Party rooms also show a waiting toast.
     */
    private fun handleLinkAccept(
        bean: ProomAcceptBean,
        previewActivity: Activity,
        isMuted: Boolean
    ) {
        if (isMuted && !isListenerTipSuppressed()) {
            val tip = PreferenceManager.getLinkTipText()
            if (!TextUtils.isEmpty(tip) && getActivity() != null) {
                PrepareLiveTipDialog(getActivity()!!).apply {
                    setTip(tip!!)
                    setDismissListener(object : PrepareLiveTipDialog.DismissListener {
                        override fun onConfirm() {
                            handleLinkAccept(bean, previewActivity, false)
                        }

                        override fun onCancel() {
                            linkStateManager.requestEndLink()
                            LogManager.getInstance()
                                .log("proom-new", "group, linkCancel")
                        }

                        override fun onNeverShowAgain() {
                            PreferenceManager.setLinkTipEnabled(false)
                        }

                    })
                }.show()
                return
            }
        }
        val streamSetting = bean.streamSetting
        if (streamSetting != null) {
            linkManager.setFpsInfo(streamSetting)
        }
        if (isPartyRoom) {
            ToastUtils.showShortToast(AppEnvLite.getContext(), "正在连麦，请稍等~")
            startLinkWithBean(bean)
            return
        } else {
            startLinkWithBean(bean)
        }

        if (TextUtils.equals(
                bean.type,
                "3"
            )
        ) {
            viewModelScope.launch(Dispatchers.Main) {
            }
        }
    }

    /**
     * currentMode is set before the room id check. Without a room id nothing else happens, and
     * acceptBean is not stored. KTV playback is stopped before publishing starts. Video shows only
     * on a video seat with video allowed in av_flags. For example, a video seat without the
     * video-allowed flag publishes with video hidden. Audio opens only when it is both allowed and
     * open. The mode is recorded before startLink, and setMute is applied after it.
     */
    private fun startLinkWithBean(acceptBean: ProomAcceptBean) {
        currentMode = acceptBean.mode
        val joinRoomId = roomInfoListener?.getRoomId()
        if (TextUtils.isEmpty(joinRoomId)) return
        this.acceptBean = acceptBean
        if (KtvPlayer.hasInstance()) {
            KtvPlayer.getInstance().stop()
        }
        if (KtvManager.hasInstance()) {
            KtvManager.getInstance().stop()
        }
        val pos = listener.getSeatPosition(acceptBean.uid) ?: 0
        val seatState = listener.getSeatIndex(acceptBean.seat) ?: 0
        val isVideoSeat = ProomStateUtils.isVideoOn(seatState)
        val videoAllowed = ProomStateUtils.isVideoAllowed(acceptBean.av_flags)
        val hideVideo = !(isVideoSeat && videoAllowed)
        val audioOpen = ProomStateUtils.isAudioAllowed(acceptBean.av_flags) &&
            ProomStateUtils.isAudioOpen(acceptBean.av_flags)
        LogManager.getInstance().log(
            "proom-new",
            "group, startLink, pos:" + pos + ", video:" + seatState + ", av_flags:" + acceptBean.av_flags +
                ", hideVideo:" + hideVideo + ", joinRoomId:" + joinRoomId + " linkId:" + acceptBean.link_id
        )
        // The render rect starts empty. updateRenderRect supplies the real position later.
        val info = LinkPublishManager.PublishRenderInfo(pos, Rect(), hideVideo, acceptBean.mode)
        VirtualLiveModeStateManager.updateMode(acceptBean.mode, linkStateManager.roomId, linkStateManager.linkId)
        linkManager.startLink(joinRoomId!!, info, acceptBean.rtcJoinBean)
        linkManager.setMute(hideVideo, !audioOpen, acceptBean.mode, true)
        roomInfoListener?.onLinkUserChanged(true)
    }

    fun onLinkListUpdate() {
        refreshLinkRequestList()
    }

    fun onLinkListRefresh() {
        refreshLinkRequestList()
    }

    /**
     * Marks connected only when both the uid and the link id match the current user's pending
     * link. A confirm for an older link id is ignored. Admins also get their list refreshed.
     */
    fun onLinkConfirm(confirmBean: ChatProomConfirmBean) {
        if (TextUtils.equals(confirmBean.uid, UserUtilsLite.getUserId()) && TextUtils.equals(
                confirmBean.link_id,
                linkStateManager.linkId
            )
        ) {
            linkStateManager.markConnected()
        }
        if (PRoomPermission.isAdmin(getPermission())) {
            refreshLinkRequestList()
        }
    }

    fun onLinkRequestChanged() {
        if (PRoomPermission.isAdmin(getPermission())) {
            refreshLinkRequestList()
        }
    }

    /**
     * The control dialog closes only if it shows the same user and link.
     */
    fun onChatLinkMessage(chatBean: ChatProomMsgBean) {
        if (TextUtils.equals(lastChatUid, chatBean.uid)) {
            lastChatUid = null
        }
        refreshLinkRequestList()
        dismissMineControlIfMatch(chatBean.uid, chatBean.link_id)
    }

    /**
     * An empty uid is treated as the current user. If the prepare dialog is showing,
     * prepareLinkWithCallback runs before it is dismissed, otherwise prepareLink runs. In both
     * cases resetAfterEnd follows. The list always refreshes.
     */
    fun onLinkCancelled(uid: String?) {
        if (TextUtils.isEmpty(uid) || TextUtils.equals(uid, UserUtilsLite.getUserId())) {
            if (prepareDialog?.isShowing == true) {
                linkStateManager.prepareLinkWithCallback()
                prepareDialog?.dismiss()
            } else {
                linkStateManager.prepareLink()
            }
            linkStateManager.resetAfterEnd()
        }
        refreshLinkRequestList()
    }

    /**
     * A timeout for the current user resets the link state. For other users only admins refresh
     * the list.
     */
    fun onLinkApplyTimeout(msgBean: ProomLinkMsgBean) {
        LogManager.getInstance().log(
            "proom-new",
            "group, onLinkApplyTimeout, uid=" + msgBean.uid
        )
        if (TextUtils.equals(msgBean.uid, UserUtilsLite.getUserId())) {
            linkStateManager.resetLink()
        }
        if (PRoomPermission.isAdmin(getPermission())) {
            refreshLinkRequestList()
        }
    }

    /**
     * When the end is for the current user, media is released, the face layout is refreshed, the
     * saved link id is removed and low latency is restarted if wanted. The list refresh and the
     * matching control dialog close happen for every user.
     */
    fun onLinkEnd(endBean: ProomEndBean) {
        LogManager.getInstance().log(
            "proom-new",
            "group, onLinkEnd, uid=" + endBean.uid + ", linkid=" + endBean.link_id
        )
        if (TextUtils.equals(UserUtilsLite.getUserId(), endBean.uid)) {
            releaseLinkResources()
            chooseFaceDialog?.refreshLayout()
            PreferenceManagerLite.removeProomLinkId()
            resumeLowLatencyIfNeeded()
        }
        refreshLinkRequestList()
        dismissMineControlIfMatch(endBean.uid, endBean.link_id)
    }

    fun onRtcError(err: Int, errorCode: Int) {
        linkManager.onRtcError(err, errorCode)
    }

    fun onRoleChanged(oldRole: Int, newRole: Int) {
        linkManager.onRoleChanged(oldRole, newRole)
    }

    /**
     * Logs every call but ignores a null uid. The rect moves the render item for that position.
     */
    fun updateRenderRect(uid: String?, pos: Int, rect: Rect, mediaViewPos: Int, full: Boolean) {
        LogManager.getInstance().log(
            "proom-new",
            "proom updateRenderRect uid=$uid pos=$pos rect=$rect"
        )
        uid ?: return
        linkManager.updateRenderPosition(pos, uid, rect, mediaViewPos, full)
    }

    fun onUserJoined(channel: String, uid: String, elapsed: Int) {
        linkManager.onJoinSuccess(channel, uid, elapsed)
    }

    /**
     * Ignores a null uid or sn and the user's own frames. It then records, per uid, whether the
     * latest first frame came from a link stream. For example, for uid "7", a player frame stores
     * false and a later link frame overwrites it with true. A repeat with the same kind outside
     * low latency is only logged.
     */
    fun onFirstFrameAvailable(uid: String?, sn: String?, pullUrl: String?, isLink: Boolean) {
        LogManagerLite.getInstance().log(
            "proom-new",
            "proomlinkgroup onFirstFrameAvailable = " + uid + "  link=" + isLink + " mShowedLoadingUids=" + loadingUids + " this=" + this + " lowlatency:" + isLowLatency.toString()
        )
        if (uid == null || sn == null) return
        if (TextUtils.equals(uid, UserUtilsLite.getUserId())) {
            return
        }
        if (loadingUids.containsKey(uid)) {
            LogManagerLite.getInstance().log(
                "proom-new",
                "proomlinkgroup mShowedLoadingUids " + uid + " = " + loadingUids[uid] + "  this=" + this
            )
            val prevLink = loadingUids[uid]
            if (!isLowLatency && prevLink == isLink) {
                LogManagerLite.getInstance()
                    .log("proom-new", "proomlinkgroup hideLoadingView " + uid + "  link=" + isLink)
            }
        }
        loadingUids[uid] = isLink
        LogManagerLite.getInstance().log("proom-new", "proomlinkgroup onFirstFrameAvailable put $uid=$isLink")
    }

    fun onFirstFrameRendered(uid: String?, width: Int, height: Int, elapsed: Int) {
        linkManager.onFirstVideoFrame(uid, width, height, elapsed)
    }

    fun onVideoSizeChanged(uid: String?, width: Int, height: Int, rotation: Int) {
        linkManager.onVideoSizeChanged(uid, width, height, rotation)
    }

    fun onStreamInfo(uid: String?, streamBean: FpsInfo?) {
        linkManager.onStreamInfo(uid, streamBean)
    }

    fun onNetworkQuality(uid: String?, txQuality: Int, rxQuality: Int) {
        linkManager.onNetworkQuality(uid, txQuality, rxQuality)
    }

    fun onAudioVolumeIndication(speakers: Array<IMineRtcListener.AudioVolumeInfo>?, totalVolume: Int) {
        linkManager.onAudioVolume(speakers, totalVolume)
    }

    /**
     * Acts only for the current user while connected. Other flag changes are only logged. The mode
     * switch runs first. An open video, which needs both the allowed and open bits, resets
     * publishing before the mute state is applied. flagBean.mode is asserted non-null here, so
     * these messages must carry a mode.
     */
    fun onLinkAVStateChange(flagBean: ChatProomFlagBean) {
        if (TextUtils.equals(flagBean.uid, UserUtilsLite.getUserId()) && linkStateManager.isConnected) {
            LogManager.getInstance().log(
                "proom-new",
                "group, onLinkAVStateChange, uid:" + flagBean.uid + ", av_flags:" + flagBean.av_flags
            )
            switchLinkMode(flagBean.mode)
            val videoAllowed = ProomStateUtils.isVideoAllowed(flagBean.av_flags)
            val videoOpen = videoAllowed && ProomStateUtils.isVideoOpen(flagBean.av_flags)
            val audioOpen = ProomStateUtils.isAudioAllowed(flagBean.av_flags)
                && ProomStateUtils.isAudioOpen(flagBean.av_flags)
            if (videoOpen) {
                linkManager.resetPublish()
            }
            val mode = flagBean.mode!!
            linkManager.setMute(!videoOpen, !audioOpen, mode, true)
            val mode2 = flagBean.mode!!
            VirtualLiveModeStateManager.updateMode(mode2, linkStateManager.roomId, linkStateManager.linkId)
        } else {
            LogManager.getInstance().log(
                "proom-new",
                "group, onLinkAVStateChange, islinking:" + linkStateManager.isConnected + ", uid:" + flagBean.uid + ", av_flags:" + flagBean.av_flags
            )
        }
    }

    fun onLinkError(errCode: Int) {
        linkManager.onError(errCode)
    }

    /**
     * Tells the room listener and releases the link manager. Server link state is not touched
     * here, unlike releaseRoom.
     */
    fun onRoomDestroy() {
        roomInfoListener?.onRoomRelease()
        linkManager.release()
    }

    /**
     * Drops the dialog references without dismissing them, stops any running low-latency session
     * and resets the low-latency flags. The switch counter keeps its value here, while releaseRoom
     * resets it.
     */
    override fun onCleared() {
        LogManager.getInstance().log("proom-new", "onCleared()")
        super.onCleared()
        virtualSelectDialog = null
        beautyDialog = null
        chooseFaceDialog = null
        stopLowLatency()
        setLowLatency(false)
        inLinkRoom = false
        canChangeLowLatency = true
    }

    /**
     * Forwards the prepare dialog's actions to the state manager without keeping it alive.
     */
    class WeakLinkPrepareListener(
        proomLinkStateManager: ProomLinkStateManager,
        private val apply_pos: String,
        private val mode: String
    ) : ProomLinkPrepareDialog.LinkPrepareListener {
        /**
         * Holds the state manager weakly, so the prepare dialog does not keep it alive. Once it
         * has been collected, cancel and apply do nothing.
         */
        private val stateManagerRef = WeakReference(proomLinkStateManager)

        /**
         * Cancelling the dialog withdraws the link request.
         */
        override fun onCancel() {
            stateManagerRef.get()?.requestEndLink()
        }

        /**
         * Sends the apply with the seat and mode fixed when the dialog was created, plus the
         * dialog's host and admin choices.
         */
        override fun onApply(isApplyHost: Boolean, isAdmin: Boolean, proomLinkListener: ProomLinkInterface?) {
            stateManagerRef.get()?.applyLink(apply_pos, isApplyHost, isAdmin, mode, proomLinkListener)
        }
    }

}
