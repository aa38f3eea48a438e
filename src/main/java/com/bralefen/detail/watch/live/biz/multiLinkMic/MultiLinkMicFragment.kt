package com.bralefen.detail.watch.live.biz.multiLinkMic

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager

import androidx.compose.runtime.internal.StabilityInferred
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import com.engine.logfile.LogManager
import com.engine.utils.JSONUtils
import com.bralefen.base.BaseFragment
import com.bralefen.base.permission.PermissionManager
import com.bralefen.baseui.R
import com.bralefen.beauty.callback.OnBeautyListener
import com.bralefen.beauty.view.BeautyEngineChooseView
import com.bralefen.detail.watch.live.biz.rtcbiz.CommonRtcBizHolder
import com.bralefen.detail.watch.live.biz.rtcbiz.CommonRtcBizListener
import com.bralefen.detail.watch.live.core.WidgetExtInfo
import com.bralefen.detail.watch.live.syncbiz.LinkRoom
import com.bralefen.detail.watch.live.syncbiz.NO_LINK
import com.bralefen.detail.watch.live.syncbiz.SealedLink
import com.bralefen.detail.watch.live.syncbiz.linkroom.GetLinkRoomHolder
import com.bralefen.detail.watch.live.syncbiz.linkroom.LinkRoomHolder
import com.bralefen.dialog.CustomDialogNew
import com.bralefen.dialog.PrepareLiveTipDialog
import com.bralefen.env.AppEnvLite
import com.bralefen.kotlin.fragment.createViewModelFactory
import com.bralefen.h5plugin.bean.JSBridgeBean
import com.bralefen.h5plugin.utils.JSBridgeUtil
import com.bralefen.kotlin.fragment.requireApplication
import com.bralefen.live.audio.AudioLiveStateGetter
import com.bralefen.live.dialog.LiveVirtualSelectDialog
import com.bralefen.live.hard.LinkConfig
import com.bralefen.live.hd.ChooseFaceLayout
import com.bralefen.live.utils.LiveUtils
import com.bralefen.manager.PreferenceManager
import com.bralefen.me.realname.ZhimaVerificationInputActivity
import com.bralefen.pk.MultiLinkControl
import com.bralefen.pk.bean.PreviewLiveH5Bean
import com.bralefen.pk.dialog.MultiAcceptDialog
import com.bralefen.pk.dialog.MultiLinkChangeModeDialog
import com.bralefen.pk.dialog.PreviewLiveDialog
import com.bralefen.rtc.IMineRtcListener
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.ToastUtils
import com.bralefen.video_render.engine.VideoRenderEngine
import com.bralefen.virtuallive.info.VirtualLiveSelectInfo
import com.bralefen.virtuallive.manager.VirtualLiveRoleManager
import com.bralefen.virtuallive.view.VirtualLiveSelectView
import com.prinono.zego.linkapp.callback.LianmaiCtrlCallback
import com.prinono.zego.widgets.LianMaiInviteDialog

import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * Headless fragment: it inflates no view and only routes RTC callbacks, H5 bridge calls and link
 * dialogs to MultiLinkMicModel. Its collaborators are looked up through the parent fragment chain,
 * then the hosting activity.
 */
@StabilityInferred(parameters = 0)
class MultiLinkMicFragment : BaseFragment(), HasDefaultViewModelProviderFactory {

    companion object {
        fun newInstance(liveId: String, authorId: String): MultiLinkMicFragment {
            return MultiLinkMicFragment().apply {
                arguments = Bundle().apply {
                    putString("key_live_id", liveId)
                    putString("key_author_id", authorId)
                }
            }
        }
    }

    /**
     * Falls back to an empty string when the argument is missing.
     */
    private val liveId: String by lazy { readLiveIdArg() }
    private val authorId: String by lazy { readAuthorIdArg() }
    internal val viewModel: MultiLinkMicModel by viewModels()
    /**
     * Resolved lazily on first use, so the fragment must be attached by then. It is null when
     * neither an ancestor fragment nor the activity is a CommonRtcBizHolder.
     */
    private val rtcBizListener: CommonRtcBizListener? by lazy { findRtcBizListener() }
    internal val acceptDialog: MultiAcceptDialog by lazy { MultiAcceptDialog(requireContext()) }
    internal val linkControl: MultiLinkControl by lazy { MultiLinkControl(requireContext()) }
    internal var hostSide: Boolean = false
    internal var coHost: Boolean = false
    internal val confirmDialog: CustomDialogNew by lazy { CustomDialogNew(requireContext()) }
    internal val activityDialog by lazy { Dialog(requireActivity(), R.style.CustomDialog) }
    internal val contextDialog by lazy { Dialog(requireContext(), R.style.CustomDialog) }
    internal val changeModeDialog: MultiLinkChangeModeDialog by lazy { MultiLinkChangeModeDialog(requireContext()) }
    internal val virtualSelectDialog: LiveVirtualSelectDialog by lazy { LiveVirtualSelectDialog(requireContext()) }
    internal val listener: MultiLinkMicFragmentListener? by lazy { findListener() }
    internal val widgetListener: OnWidgetChangeListener? by lazy { findWidgetListener() }
    internal val linkRoomHolder: LinkRoomHolder? by lazy { findLinkRoomHolder() }
    internal var previewDialog:PreviewLiveDialog ?= null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Returning null means there is no view lifecycle. Everything is tied to the fragment
        // lifecycle instead.
        return null
    }

    /**
     * Lets `by viewModels()` build MultiLinkMicModel with the application and the RTC listener
     * found among the ancestors.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = createViewModelFactory(this, MultiLinkMicModel::class.java) {
            createViewModel()
        }

    private fun createViewModel(): MultiLinkMicModel {
        return MultiLinkMicModel(requireApplication(), rtcBizListener)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Collection starts in onCreate and lives in lifecycleScope, so it is cancelled only when
        // the fragment is destroyed, not when it stops.
        collectData()

    }

    override fun onDestroy() {
        super.onDestroy()
        // Any link still running is ended when the fragment goes away.
        viewModel.stopAllLink()
    }

    override fun onStart() {
        super.onStart()
        // Rendering follows visibility: it resumes on start and pauses on stop.
        VideoRenderEngine.resumeRender()
    }

    override fun onStop() {
        super.onStop()
        VideoRenderEngine.pauseRender()
    }

    fun onRoleChanged(oldRole: Int, newRole: Int) {
        viewModel.onClientRoleChanged(oldRole, newRole)
    }

    fun onRtcError(errCode: Int) {
        viewModel.onConnectionLost(errCode)
    }

    fun onRtcErrorDetail(err: Int, errorCode: Int) {
        viewModel.onRtcError(err, errorCode)
    }

    fun onRemoteVideoStats(stats: IMineRtcListener.RemoteVideoStats?) {

    }

    fun onFirstFrameRendered(uid: String?, width: Int, height: Int, elapsed: Int) {
        viewModel.onFirstRemoteVideoFrame(uid, width, height, elapsed)
    }

    fun onJoinChannelSuccess(channel: String, uid: String, elapsed: Int) {
        viewModel.onJoinChannelSuccess(channel, uid, elapsed)
    }

    fun onRtcStats(stats: IMineRtcListener.RtcStats?) {

    }

    fun onRtcStatsUpdate(states: IMineRtcListener.RtcStats?) {
        viewModel.onLeaveChannel(states)
    }

    fun onRemoteUserLeft(uid: String?, reason: Int) {

    }

    fun onVideoSizeChanged(uid: String?, width: Int, height: Int, rotation: Int) {
        viewModel.onRemoteVideoSizeChanged(uid, width, height, rotation)
    }

    fun onLocalVideoStats(stats: IMineRtcListener.LocalVideoStats?) {

    }

    fun onNetworkQuality(uid: String?, txQuality: Int, rxQuality: Int) {

    }

    fun onAudioVolumeIndication(speakers: Array<out IMineRtcListener.AudioVolumeInfo>?, totalVolume: Int) {

    }

    fun handleJsBridgeCall(jsBridgeBean: JSBridgeBean) {
        viewModel.processMultiH5(jsBridgeBean)
    }

    private fun collectData() {
        // Each flow gets its own child coroutine. A collect that never completes would otherwise
        // block every collector after it.
        lifecycleScope.launch {
            launch {
                collectLinkingStates()
            }
            launch {
                collectLinkEvents()
            }
            launch {
                viewModel.linkActionFlow.collect {
                    handleLinkAction(it)
                }
            }
            launch {
                viewModel.getWidgetExtFlow().collect {
                    widgetListener?.onWidgetInfo(it)
                }
            }
            launch {
                collectLinkMessages()
            }
            launch {
                collectChangePairs()
            }
            launch {
                collectLocalMute()
            }
            launch {
                collectCameraSupport()
            }
            launch {
                viewModel.getMessageFlow().filterNotNull().collect {
                    widgetListener?.onMessage(it)
                }
            }
        }
    }

    internal fun handleLinkAction(action: LinkAction) {
        when (action) {
            is LinkAction.ShowLinkApplyView -> {
                val data = action.data.params
                val bean = data?.let {
                    JSONUtils.fromJson(PreviewLiveH5Bean::class.java, it.toString())
                }
                if (bean != null) {
                    // Requests for a different live id are ignored. Only this room's liveId opens
                    // the preview dialog.
                    if (TextUtils.equals(bean.getLiveId(), liveId)) {
                        bean.setLink(true)
                        showMultiPreviewLinkDialog(bean)
                    }
                }
            }
            is LinkAction.ShowLinkApplyViewCallback -> {
                val data = action
                val bean = data.data

                // No JS callback is sent when the callback name is empty. Otherwise the result is
                // wrapped with code 0 and an empty message.
                if (!TextUtils.isEmpty(data.data.callback)) {
                    listener?.onH5Callback(
                        bean.method,
                        bean.callback ?: "", JSBridgeUtil.buildResult(0, "", data.data.result)
                    )
                }
            }
            is LinkAction.ShowLinkMicInvitationView -> {
                val data = action.data.params
                val bean = data?.let {
                    JSONUtils.fromJson(PreviewLiveH5Bean::class.java, it.toString())
                }
                if (bean != null) {
                    // Showing the invitation closes any preview dialog, so the two are never open
                    // together.
                    if (TextUtils.equals(bean.getLiveId(), liveId)) {
                        showLinkInvitation(bean)
                        dismissPreviewDialog()
                    }
                }
            }
            is LinkAction.ShowLinkMicInvitationViewCallback -> {
                val data = action
                val bean = data.data
                if (!TextUtils.isEmpty(data.data.callback)) {
                    listener?.onH5Callback(
                        bean.method,
                        bean.callback ?: "", JSBridgeUtil.buildResult(0, "", data.data.result)
                    )
                }
            }
            is LinkAction.ShowLinkControlView -> {
                showLinkControl(requireActivity())
            }
            is LinkAction.H5RouteData -> {
            }
        }
    }

    /**
     * The nearest ancestor that implements the type wins. The activity is checked only when no
     * ancestor fragment does.
     */
    private fun findRtcBizListener(): CommonRtcBizListener? {
        var candidate: Fragment? = parentFragment
        while (candidate != null && candidate !is CommonRtcBizHolder) {
            candidate = candidate.parentFragment
        }
        return ((candidate as? CommonRtcBizHolder)
            ?: activityAs<CommonRtcBizHolder>())
            ?.commonRtcBizListener
    }

    private fun findListener(): MultiLinkMicFragmentListener? {
        var candidate: Fragment? = parentFragment
        while (candidate != null && candidate !is MultiLinkMicFragmentListener) {
            candidate = candidate.parentFragment
        }
        return candidate as? MultiLinkMicFragmentListener ?: activityAs<MultiLinkMicFragmentListener>()
    }

    private fun findWidgetListener(): OnWidgetChangeListener? {
        var candidate: Fragment? = parentFragment
        while (candidate != null && candidate !is OnWidgetChangeListener) {
            candidate = candidate.parentFragment
        }
        return candidate as? OnWidgetChangeListener ?: activityAs<OnWidgetChangeListener>()
    }

    private fun findLinkRoomHolder(): LinkRoomHolder? {
        var candidate: Fragment? = parentFragment
        while (candidate != null && candidate !is GetLinkRoomHolder) {
            candidate = candidate.parentFragment
        }
        return ((candidate as? GetLinkRoomHolder)
            ?: activityAs<GetLinkRoomHolder>())
                ?.getLinkRoomHolder()
    }

    /**
     * Reified, so the cast checks the real type. It yields null when detached or when the activity
     * does not implement T.
     */
    private inline fun <reified T> activityAs(): T? {
        return activity as? T
    }

    private fun readLiveIdArg(): String {
        return arguments?.getString("key_live_id").orEmpty()
    }

    private fun readAuthorIdArg(): String {
        return arguments?.getString("key_author_id").orEmpty()
    }

    /**
     * Only the current user's own member entry is applied, and only while the model reports it is
     * publishing. Entries for other members never change local state.
     */
    internal fun applyLinkRoomState(link: SealedLink) {
        when (link) {
            NO_LINK -> Unit
            is LinkRoom -> {
                link.linkMembers.forEach {
                    if (it.uid == UserUtilsLite.getUserId()) {
                        if (viewModel.isLinkPublishing()) {
                            LogManager.getInstance().log(
                                "MultiLinkMicFragment",
                                "linkRoomState uid:${it.uid} audio:${it.isOpenAudio()} video:${it.isOpenVideo()} avflag:${it.setting?.av_flags}"
                            )
                            // With no mode in the member setting, nothing is changed, including
                            // the audio-live flag set by applyAudioState.
                            it.setting?.mode?.let { mode ->
                                when (mode) {
                                    "audio" -> {
                                        // In audio mode the first setVirtualLiveMode argument is the
                                        // inverse of LinkConfig.isAudioHideVideo(). Each mode passes the
                                        // same trailing number to both changeWidgetExtState and
                                        // setVirtualLiveMode: 4 for audio, 2 for video, 3 for ar.
                                        viewModel.changeWidgetExtState(mode, false, false, false, true, 4)
                                        if(LinkConfig.isAudioHideVideo()){
                                            VideoRenderEngine.setVirtualLiveMode(false, 4)
                                        }else{
                                            VideoRenderEngine.setVirtualLiveMode(true, 4)
                                        }
                                    }
                                    "video" -> {
                                        viewModel.changeWidgetExtState(mode, false, true, true, true, 2)
                                        VideoRenderEngine.setVirtualLiveMode(
                                            false,
                                            2
                                        )
                                    }
                                    "ar" -> {
                                        // The ar role id is set before the widget state and render
                                        // mode change.
                                        it.setting?.mode_setting?.ar?.let { arBean ->
                                            VirtualLiveRoleManager.updateImageRole(arBean.role_id)
                                        }
                                        viewModel.changeWidgetExtState(mode, true, false, false, true, 3)
                                        VideoRenderEngine.setVirtualLiveMode(false, 3)
                                    }
                                }
                                // Runs for any mode string, including ones not matched above.
                                // Those widget and render settings stay as they were, but the
                                // audio-live flag is still updated.
                                applyAudioState(it.uid,mode)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Only the author's uid touches the global audio-live flag. Any mode other than "audio" clears
     * it.
     */
    private fun applyAudioState(uid: String,mode: String){
        if (uid == authorId) {
            if (TextUtils.equals(mode, "audio")) {
                AudioLiveStateGetter.getInstance().setAudioLive(true)
            } else {
                AudioLiveStateGetter.getInstance().setAudioLive(false)
            }
        }
    }

    private fun showLinkControl(activity: Activity?) {
        if (activity != null && !activity.isFinishing) {
            // No control panel is shown unless a link is active, or when the activity is gone or
            // finishing.
            if(!viewModel.isLinkingNow()){
                return
            }
            linkControl.show(
                activity,
                object : LianmaiCtrlCallback {
                    override fun onMeiyanClick() {
                        showBeautyPanel()
                    }

                    override fun onSwitchCameraClick() {
                        linkControl.dismiss()
                        // The stored front-camera flag is flipped before switchCamera is called.
                        val isFontCamera = PreferenceManager.isFrontCamera()
                        if (isFontCamera) {
                            PreferenceManager.setFrontCamera(false)
                        } else {
                            PreferenceManager.setFrontCamera(true)
                        }
                        viewModel.switchCamera()
                    }

                    override fun onQuitLianmaiClick() {
                        linkControl.dismiss()
                        quitLinkWithConfirm {

                        }
                    }

                    override fun onAudioClick(isMute: Boolean) {
                        linkControl.dismiss()
                        showChangeModePanel()
                    }

                    override fun onLargeSubtitleClick() {

                    }

                    override fun onVirtualBgSelect() {
                        showVirtualSelect(true)
                    }

                    override fun onVirtualSelect() {
                        showVirtualSelect(false)
                    }

                    override fun onFaceUClick() {
                        linkControl.dismiss()
                        showFacePanel()
                    }

                },
                true,
                coHost,
                !hostSide,
                viewModel.curLinkEvent?.linkRoomId ?: ""
            )
        }
    }

    /**
     * The same Dialog instance is reused on every call. Only its content view is replaced. The
     * window is bottom-anchored, full width and undimmed.
     */
    fun showBeautyPanel() {
        activityDialog.setCanceledOnTouchOutside(true)
        val tmpChooseView = BeautyEngineChooseView(requireActivity()).apply {
            messageHandler = viewModel.getHandler()
        }
        activityDialog.setContentView(tmpChooseView)
        tmpChooseView.beautyListener = object : OnBeautyListener {
            override fun onClose() {
                activityDialog.dismiss()
            }
        }
        val mDialogWindow: Window? = activityDialog.window
        mDialogWindow?.decorView?.setPadding(0, 0, 0, 0)
        mDialogWindow?.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
        mDialogWindow?.setDimAmount(0.0f)
        val lp = mDialogWindow?.attributes
        lp?.width = WindowManager.LayoutParams.MATCH_PARENT // 宽度
        lp?.height = WindowManager.LayoutParams.WRAP_CONTENT
        mDialogWindow?.attributes = lp
        activityDialog.show()
    }

    /**
     * Same reused bottom panel setup as the beauty panel, but built on the fragment context
     * instead of the activity.
     */
    fun showFacePanel() {
        contextDialog.setCanceledOnTouchOutside(true)
        val contextView: ChooseFaceLayout = ChooseFaceLayout(requireContext())
        contextView.setMessageHandler(viewModel.getHandler())
        contextDialog.setContentView(contextView)
        val mDialogWindow: Window? = contextDialog.window
        mDialogWindow?.decorView?.setPadding(0, 0, 0, 0)
        mDialogWindow?.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
        mDialogWindow?.setDimAmount(0.0f)
        val lp: WindowManager.LayoutParams? = mDialogWindow?.attributes
        lp?.width = WindowManager.LayoutParams.MATCH_PARENT // 宽度
        lp?.height = WindowManager.LayoutParams.WRAP_CONTENT
        mDialogWindow?.attributes = lp
        contextDialog.show()
    }

    fun showChangeModePanel() {
        changeModeDialog.setChangeModeListener(object : MultiLinkChangeModeDialog.ChangeModeListener {
            override fun onQuitLink() {
                quitLinkWithConfirm {

                }
            }

            override fun onModeChanged(mode: String) {
                LiveUtils.requestLinkRoomMode(liveId, viewModel.getRoomId(), mode)
            }
        })
        changeModeDialog.setData(liveId, viewModel.getRoomId(), viewModel.getLinkMode())
        changeModeDialog.show()
    }

    fun showVirtualSelect(isBgSelect: Boolean) {
        virtualSelectDialog.setSelectListener(object : VirtualLiveSelectView.VirtualSelectListener {
            override fun onSelected(info: VirtualLiveSelectInfo, type: Int) {
                widgetListener?.onVirtualSelected()
            }

            override fun onMetaChanged(isMeta: Boolean) {

            }

            override fun onConfirmed(info: VirtualLiveSelectInfo, type: Int) {
                viewModel.changeWidgetExtState("ar", true, false, false, true, 3)
            }

            override fun onClose() {
                virtualSelectDialog.dismiss()
            }

        })
        virtualSelectDialog.setOnDismissListener {
        }
        virtualSelectDialog.setSource("watch")
        virtualSelectDialog.setSelectMode(false, !isBgSelect)
        virtualSelectDialog.show()
    }

    private fun showMultiPreviewLinkDialog(liveH5Bean: PreviewLiveH5Bean) {
        // Stops here when showADialog returns true.
        if (LianMaiInviteDialog.showADialog(requireContext(), null)) {
            return
        }
        // Without real-name verification the user is sent to the verification screen and no
        // permission request is made.
        if (!UserUtilsLite.isRealNameVerified()) {
            ToastUtils.showToast(
                AppEnvLite.getContext(),
                "未实名认证不能进行该操作哦！"
            )
            val intent = Intent(requireContext(), ZhimaVerificationInputActivity::class.java)
            requireContext().startActivity(intent)
            return
        }
        // A fresh preview dialog replaces any earlier reference before permissions are requested.
        // The listener gets the bean and this fragment.
        previewDialog = PreviewLiveDialog()
        PermissionManager().requestLinkPermission(
            requireActivity(),
            PreviewLinkPermissionCallback(liveH5Bean,this)
        )
    }

    private fun dismissPreviewDialog() {
        // The reference is cleared only when the dialog was added. A dialog that was never added
        // stays referenced.
        previewDialog?.apply {
            if (isAdded) {
                dismissAllowingStateLoss()
                previewDialog = null
            }
        }
    }

    private fun showLinkInvitation(data: PreviewLiveH5Bean) {
        if (LianMaiInviteDialog.showADialog(mContext, null)) {
            return
        }
        acceptDialog.setOnAcceptListener { slot->
            onMicSlotChosen(slot.toInt())
        }
        acceptDialog.setData(data)
        acceptDialog.show()
    }

    private fun onMicSlotChosen(slot: Int) {
        beginLinkWithCheck(slot, PreferenceManager.isPrepareLiveTipEnabled())
    }

    /**
     * A slot of -1 reports status 0 back to H5 and does nothing else. Any other slot goes through
     * the prepare tip, then the real-name check, then the live permission request.
     */
    private fun beginLinkWithCheck(slot: Int, checkTipDialog: Boolean) {
        val params = JSONObject()

        if (slot == -1) {
            params.put("status", 0)
            viewModel.sendShowLinkMicInvitationViewCallback(params)
        } else {
            val tip = PreferenceManager.getPrepareLiveTip()
            // When mContext is null the tip is skipped and the flow falls through to the real-name
            // check.
            if (checkTipDialog && !TextUtils.isEmpty(tip)) {
                mContext?.let {
                    val dialog = PrepareLiveTipDialog(it)
                    dialog.setTip(tip)
                    dialog.setDismissListener(object : PrepareLiveTipDialog.DismissListener {
                        override fun onConfirm() {
                            // Re-entry with checkTipDialog false, so the tip is not shown a second
                            // time for this slot.
                            beginLinkWithCheck(slot, false)
                        }

                        override fun onCancel() {
                        }

                        override fun onNeverShowAgain() {
                            // This only turns off future tips. Moving on with this slot still
                            // depends on onConfirm.
                            PreferenceManager.setPrepareLiveTipEnabled(false)
                        }
                    })
                    dialog.show()
                    // Returning here, like the real-name return below, skips
                    // acceptDialog.dismiss(), so the accept dialog stays open behind the tip or
                    // the verification screen.
                    return
                }
            }
            if (!UserUtilsLite.isRealNameVerified()) {
                ToastUtils.showToast(
                    AppEnvLite.getContext(),
                    "未实名认证不能进行该操作哦！"
                )
                mContext?.let {
                    val intent = Intent(it, ZhimaVerificationInputActivity::class.java)
                    it.startActivity(intent)
                }
                return
            }
            PermissionManager().requestLinkPermission(
                requireActivity(),
                BeginLinkWithCheckPermissionCallback(slot, params, this)
            )
        }
        // Reached for a declined slot and after the permission request has been issued.
        acceptDialog.dismiss()
    }

    /**
     * onClose(true) is called right away when no link is active, and onClose(false) after the user
     * confirms ending the link. Cancel never calls onClose.
     */
    fun quitLinkWithConfirm( onClose: (Boolean) -> Unit) {
        if (viewModel.isLinkingNow()) {
            // The confirm dialog cannot be dismissed by touch or back, so the user has to pick one
            // of its two buttons.
            confirmDialog.setCanceledOnTouchOutside(false)
            confirmDialog.setCancelable(false)
            confirmDialog.setCancelText(
                "取消"
            )
            confirmDialog.setOkText(
                "断开连麦"
            )
            confirmDialog.setContent(
                "确认断开您的连麦吗?"
            )
            confirmDialog.setDismissListener(object : CustomDialogNew.DismissListener() {
                override fun onCLickOk() {
                    viewModel.requestLinkEnd()
                    onClose(false)
                }

                override fun Trigger(p0: Any?) {

                }

                override fun onClickCancel() {

                }
            })
            confirmDialog.show()
        } else {
            onClose(true)
        }
    }

    /**
     * Implemented by an ancestor fragment or the hosting activity, found through
     * findWidgetListener.
     */
    interface OnWidgetChangeListener {
        fun onMicStateChanged(onMic: Boolean)

        fun onVirtualSelected()

        fun onMessage(msg: Message)

        fun onWidgetInfo(widgetExtInfo: WidgetExtInfo)

        fun onUserStateChanged(uid: String, enabled: Boolean)
    }

}
