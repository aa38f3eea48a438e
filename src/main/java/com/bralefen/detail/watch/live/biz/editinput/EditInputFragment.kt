/*
 * Hosts the live room's chat input view and sends what the user types as a comment request.
 * onCreateView builds an EditInputView and wires it to callbacks found by walking up the parent
 * fragments and then the activity. initEditInput installs a keyboard callback that turns keyboard
 * height into a translation the Listener animates. Sending runs sendTrimmedComment, then
 * sendComment, then postComment: the first trims and filters the text and, for mode 250, weighs
 * fly cards, wallet balance and the auto-use-balance setting; the second applies the length and
 * interval rules; the third builds and fires the ModelRequest. CommentTaskModelRequestListener
 * then deducts fly cost on success or reacts to the error number, and onDestroy dismisses the
 * dialogs and detaches the keyboard callback.
 */
package com.bralefen.detail.watch.live.biz.editinput

import android.animation.Animator
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.bralefen.GlobalFunctions
import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.base.BaseFragment
import com.bralefen.bean.AuchorBean
import com.bralefen.bean.ClubBean
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.cac.CacManager
import com.bralefen.detail.WatchEventHelper
import com.bralefen.detail.manager.game.GameManager
import com.bralefen.detail.poptips.WatchRoomPopupManager
import com.bralefen.detail.watch.live.biz.core.LiveFeedContainer
import com.bralefen.dialog.CustomCheckDialog
import com.bralefen.dialog.CustomDialogNew
import com.bralefen.dialog.SmsVerificationDialogFragment
import com.bralefen.fansgroup.FansGroupManager
import com.bralefen.finder.event.FinderEventsManager
import com.bralefen.main.liveroomkeybroaddialog.LiveRoomKeyBroadCallBack
import com.bralefen.manager.PreferenceManager
import com.bralefen.me.accountswitch.AccountSwitchActivity
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequest
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.payment.PaymentDialogActivity
import com.bralefen.proom.ProomStateGetter
import com.bralefen.push.core.PushInitManager
import com.bralefen.user.UserUtils
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.ActivityJumpUtils
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.StringUtils
import com.bralefen.utils.ToastUtils
import com.bralefen.views.emojiedit.EditInputView
import com.bralefen.views.emojiedit.hotword.RiddleInfo
import com.bralefen.views.emojiedit.liveflyscreenview.FlyCommentManager
import com.bralefen.wallet.WalletManager
import com.prinono.zego.NobleInvisibleHelper
import com.prinono.zego.bean.CommentBean
import org.json.JSONObject
import com.bralefen.utils.R as UtilsR

class EditInputFragment : BaseFragment() {

    /**
     * Contract the host fragment or activity implements; it is found through findListener and
     * reached only through listenerOrNull, so every call site tolerates its absence with safe
     * calls.
     */
    interface Listener {
        /**
         * Its result is passed as the last argument of setRoomInfo in initEditInput, with an empty
         * string used when it is null.
         */
        fun getAnchorId(): String?
        val relateId: String?
        fun getHostUid(): String?
        fun getRequestId(): String?
        fun getAnchor(): AuchorBean?
        fun getPopupManager(): WatchRoomPopupManager?
        fun getHandler(): Handler?
        val watchEventHelper: WatchEventHelper?
        val bottomBar: View?

        fun getLinkMode(): Int

        /**
         * When true, onSwitchAccount shows a toast and does not open the account switch screen.
         */
        fun isLinking(): Boolean

        /**
         * In landscape, the keyboard callbacks use the raw keyboard height as the translation,
         * with no 12dp or bar offset.
         */
        fun isLandscape(): Boolean

        fun isProom(): Boolean

        /** 全屏模式 */
        fun isFullScreenMode(): Boolean

        /**
         * Read once, in initEditInput, and passed inverted to setChatEnabled.
         */
        fun isChatForbidden(): Boolean

        /**
         * Forwarded to the emoji panel or the keyboard input each time showInputPanel opens the
         * panel.
         */
        fun isEmojiAllowed(): Boolean

        /**
         * Checked when the translation animation ends, so an inactive page does not get
         * setPanelCollapsed.
         */
        fun isPageInactive(): Boolean

        /**
         * The next six callbacks are the host's view of input state; onKeyboardChanged always
         * receives 0 as its width.
         */
        fun onInputShow()
        fun onInputStateChanged(finalShow: Boolean)
        fun onInputPanelOpened()
        fun onKeyboardChanged(keyBoardShow: Boolean, width: Int, height: Int)
        fun onInputHeightChanged(height: Int)
        fun onInputHide()
        /**
         * Fed only by notifySendStatus, which reports true as soon as a request is dispatched and
         * false on reset.
         */
        fun onSendStatusChanged(sendSuccess: Boolean)
        fun onInputFocused()
        /**
         * Called by sendTrimmedComment instead of sending when no user is logged in.
         */
        fun onLoginRequired()
        /**
         * Called by showInputPanel when the chat limit blocks an unverified user at link mode 0.
         */
        fun onNotAllowed()
        /**
         * Receives the negative of the computed translation, so a positive keyboard height moves
         * the content up.
         */
        fun animateTranslation(translationY: Float, animatorListener: Animator.AnimatorListener)
        fun reportMessageEvent(messageType: String?, messageValue: String? = null)
        /**
         * Called from the 1606 failure branch after PushInitManager reconnects.
         */
        fun reconnectPush()
        /**
         * Context for the dialog shown on errno 1200 and for the bind-mobile jump it offers.
         */
        val activityContext: Context
    }

    /**
     * Set in onCreateView; every other method reaches it with safe calls, except sendComment and
     * postComment, which use !!.
     */
    internal var inputView: EditInputView? = null

    /**
     * Counts the consecutive 1606 failures handled by reconnecting; once it reaches 3, a further
     * 1606 falls through to the failure toast.
     */
    private var retryCount = 0

    // 提示充值的Dialog
    private var paymentDialog: CustomDialogNew? = null

    /** 发言间隔（秒），-1 表示未设置 */
    private var sendIntervalSeconds = -1
    /**
     * Epoch milliseconds of the last send accepted by checkSendInterval; 0 lets the first send
     * through.
     */
    private var lastSendTime: Long = 0

    /**
     * 发送成功
     */
    private var sendSuccess = false

    /** 用飞屏卡的dialog  */
    private var checkDialog: CustomCheckDialog? = null

    /**
     * Resolved on first access and then cached, so it must first be read after the fragment is
     * attached; a lookup made before that caches null for the fragment's lifetime.
     */
    private val listenerLazy = lazy { findListener(this) }
    private val listenerOrNull: Listener?
        get() = listenerLazy.value

    /**
     * Lazily resolved from the nearest LiveFeedContainer, through findFeed.
     */
    private val feedLazy = lazy { findFeed(this) }
    val feed: LiveFeed
        get() = feedLazy.value

    /**
     * Supplies the relate id, host uid and proom flag to EditInputView; with no Listener, isProom
     * reports false.
     */
    private val textListener = object : EditInputView.EditInputTextListener {
        override fun getRelateId(): String? = listenerOrNull?.relateId
        override fun getHostUid(): String? = listenerOrNull?.getHostUid()
        override fun isProom() = listenerOrNull?.isProom() == true
    }

    /**
     * Relays EditInputView show, hide and height events straight to the Listener.
     */
    private val showHideListener = object : EditInputView.ShowHideListener {
        override fun onShow() {
            listenerOrNull?.onInputShow()
        }

        override fun onHide() {
            listenerOrNull?.onInputHide()
        }

        override fun onHeightChanged(cellHeight: Int) {
            listenerOrNull?.onInputHeightChanged(cellHeight)
        }
    }

    // 沿父Fragment链向上查找实现了T的回调, 找不到时再看Activity
    private inline fun <reified T> findCallback(): T? {
        // Starts at the direct parent and climbs until a fragment is a T; if none is, the activity
        // is tried, and null is returned when it is not a T either.
        var parent: Fragment? = parentFragment
        while (parent != null && parent !is T) {
            parent = parent.parentFragment
        }
        return parent as? T ?: (activity as? T)
    }

    fun collapseEmojiPanel() {
        inputView?.collapseEmojiPanel()
    }

    fun notifyInputState() {
        // Reports false when inputView is null as well as when the input is hidden.
        listenerOrNull?.onInputStateChanged(inputView?.isInputShowing() == true)
    }

    fun sendQuickWord(word: String?) {
        // Null and empty words are ignored, so nothing is inserted and no event is reported.
        if (word?.isNotEmpty() == true) {
            inputView?.insertText(word)
            listenerOrNull?.reportMessageEvent("快捷聊天", word)
            listenerOrNull?.onInputFocused()
        }
    }

    fun setRetryCount(count: Int) {
        retryCount = count
    }

    fun setFlyCommentId(flyId: Int) {
        inputView?.setFlyCommentId(flyId)
    }

    /**
     * Order matters: the view is made visible and oriented before the text is set and the keyboard
     * raised.
     */
    fun showInput(word: String?, isLandscape: Boolean) {
        inputView?.setInputVisible(true)
        inputView?.setLandscape(isLandscape)
        inputView?.setInputText(word)
        inputView?.showKeyboardInput()
    }

    /**
     * Runs from onDestroy. It dismisses the fly-card and payment dialogs, clears the 1606 retry count, reports
     * send status false and detaches the keyboard callback from the view.
     */
    private fun reset() {
        // Dismissed and then cleared, so a later showNoEnoughFlyCardDialog starts from a fresh
        // dialog.
        checkDialog?.run {
            dismiss()
            checkDialog = null
        }
        paymentDialog?.dismiss()
        paymentDialog = null
        resetSendTime("")
        retryCount = 0
        notifySendStatus(false)
        inputView?.hideInput()
        inputView?.setKeyboardCallback(null)
    }

    /**
     * Creates the recharge dialog once and keeps it; later calls show the same instance again only
     * when it is not already showing, so repeated low-balance sends never stack dialogs.
     */
    private fun showPaymentDialog() {
        if (paymentDialog == null) {
            paymentDialog = CustomDialogNew(activity).apply {
                setTitleText(StringUtils.getString(R.string.recharge_dialog_title))
                setContentText(StringUtils.getString(R.string.recharge_dialog_content))
                setCanceledOnTouchOutside(false)
                setDismissListener(object : CustomDialogNew.DismissListener() {
                    override fun onCLickOk() {
                        // Confirming opens the payment screen; cancel and Trigger do nothing
                        // beyond dismissing.
                        PaymentDialogActivity.start(this@EditInputFragment.context)
                    }

                    override fun Trigger(o: Any?) {}

                    override fun onClickCancel() {}
                })
            }
            paymentDialog?.show()
        } else if (paymentDialog?.isShowing == false) {
            paymentDialog?.show()
        }
    }

    /**
     * 飞屏卡数量不足的提示对话框
     *
     * @param callBack 回调接口
     */
    private fun showNoEnoughFlyCardDialog(amounts: Int, callBack: NoEnoughFlyScreenCardAmountsUseBalanceCallBack?) {
        // Builds a new dialog on every call and overwrites checkDialog with it.
        checkDialog = CustomCheckDialog(activity).apply {
            setContentText(StringUtils.getString(UtilsR.string.fly_card_not_enough_use_balance, amounts))
            setCanceledOnTouchOutside(false)
            setDismissListener(object : CustomDialogNew.DismissListener() {
                override fun onCLickOk() {
                    // The checkbox state is stored through FlyCommentManager.setAutoUseBalance
                    // before onConfirm runs, so the next send under the card shortage skips this
                    // dialog when it was ticked.
                    if (checkDialog?.isChecked() == true) {
                        FlyCommentManager.setAutoUseBalance(true)
                    } else {
                        FlyCommentManager.setAutoUseBalance(false)
                    }
                    callBack?.onConfirm()
                }

                override fun onClickCancel() {
                    callBack?.onCancel()
                }

                override fun Trigger(o: Any?) {}
            })
        }
        checkDialog?.show()
    }

    private fun resetSendTime(uid: String?) {
        // lastSendTime is cleared only when no interval is set and the uid is non-empty.
        if (sendIntervalSeconds == -1 && !TextUtils.isEmpty(uid)) {
            lastSendTime = 0
        }
    }

    /**
     * Stores the flag in sendSuccess and forwards it to the Listener.
     */
    private fun notifySendStatus(success: Boolean) {
        sendSuccess = success
        listenerOrNull?.onSendStatusChanged(sendSuccess)
    }

    /**
     * Returns the configured view, or null when inputView is null, in which case no wiring
     * happens.
     */
    private fun initEditInput(userInfo: AuchorBean?, roomId: String?) = inputView?.apply {
        setHandler(listenerOrNull?.getHandler(), null)
        userInfo?.run {
            // Room info is set only when an anchor bean is present.
            setRoomInfo(roomId, uid, UserUtilsLite.getUserId(), listenerOrNull?.getAnchorId() ?: "")
        }

        setKeyboardCallback(object : LiveRoomKeyBroadCallBack {
            // -1 means no translation has been applied yet; both keyboard callbacks share it to
            // suppress repeated equal values.
            private var lastHeight = -1
            override fun onContentChanged(content: String) {}

            override fun OnSoftKeyboardStateChangedForViewMeasure(isKeyBoardShow: Boolean, height: Int) {
                // 还没有记录过高度时, 忽略键盘收起且高度为0的回调
                if (!isKeyBoardShow && height == 0 && lastHeight == -1) {
                    // A hide event with height 0 before any translation was recorded is dropped,
                    // so no animation or bottom-bar change happens at start-up.
                    return
                }
                // Extra offset applied only while isExtraBarShowing reports true; it becomes 0
                // when the context is gone.
                val height2 = if (isExtraBarShowing()) {
                    this@EditInputFragment.context?.resources?.getDimensionPixelSize(R.dimen.edit_input_bar_offset) ?: 0
                } else {
                    0
                }
                onKeyboardStateChanged(isKeyBoardShow, height)
                val isLandscape = listenerOrNull?.isLandscape() == true
                // Example in portrait, at a density where 12dp is 36px, with an 800px keyboard and
                // no extra bar: 800 - 36 + 0 = 764, so the content is animated to -764; a height
                // of 0 gives 0 and in landscape the height is used unchanged.
                val translationY = if (isLandscape) height else if (height == 0) 0 else height - DisplayUtils.dip2px(12f) + height2
                // A repeated value returns early, so the Listener, the animation and the bottom
                // bar see only changes.
                if (lastHeight == translationY) return
                lastHeight = translationY
                listenerOrNull?.onKeyboardChanged(isKeyBoardShow, 0, translationY)
                if (isKeyBoardShow) {
                    listenerOrNull?.onInputFocused()
                    // Raising the keyboard closes the emoji panel so the two never show together.
                    this@EditInputFragment.collapseEmojiPanel()
                }
                listenerOrNull?.animateTranslation(-translationY.toFloat(), object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {}
                    override fun onAnimationEnd(animation: Animator) {
                        // The panel is collapsed only after the slide back to 0 completes, and
                        // never once the page is inactive or the fragment detached.
                        if (listenerOrNull?.isPageInactive() == true || this@EditInputFragment.isDetached) return
                        if (translationY == 0) setPanelCollapsed(true)
                    }

                    override fun onAnimationCancel(animation: Animator) {}
                    override fun onAnimationRepeat(animation: Animator) {}
                })
                (listenerOrNull?.bottomBar)?.run {
                    if (translationY == 0) {
                        visibility = View.VISIBLE
                    } else {
                        visibility = View.GONE
                    }
                }
            }

            // Same steps as the view-measure callback, except that onKeyboardStateChanged runs
            // before the extra bar offset is read.
            override fun OnSoftKeyboardStateChangedForOther(isKeyBoardShow: Boolean, height: Int) {
                // 还没有记录过高度时, 忽略键盘收起且高度为0的回调
                if (!isKeyBoardShow && height == 0 && lastHeight == -1) {
                    return
                }
                onKeyboardStateChanged(isKeyBoardShow, height)
                val height2 = if (isExtraBarShowing()) {
                    this@EditInputFragment.context?.resources?.getDimensionPixelSize(R.dimen.edit_input_bar_offset) ?: 0
                } else {
                    0
                }
                val isLandscape = listenerOrNull?.isLandscape() == true
                // Same formula as the view-measure path: landscape uses the height, 0 stays 0, and
                // otherwise 12dp is subtracted and the bar offset added.
                val translationY = if (isLandscape) height else if (height == 0) 0 else height - DisplayUtils.dip2px(12f) + height2
                if (lastHeight == translationY) return
                lastHeight = translationY
                listenerOrNull?.onKeyboardChanged(isKeyBoardShow, 0, translationY)
                if (isKeyBoardShow) {
                    listenerOrNull?.onInputFocused()
                    this@EditInputFragment.collapseEmojiPanel()
                }
                listenerOrNull?.animateTranslation(-translationY.toFloat(), object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {}
                    override fun onAnimationEnd(animation: Animator) {
                        // Same guard as the other callback: no collapse while the page is inactive
                        // or the fragment detached.
                        if (listenerOrNull?.isPageInactive() == true || this@EditInputFragment.isDetached) return
                        if (translationY == 0) setPanelCollapsed(true)
                    }

                    override fun onAnimationCancel(animation: Animator) {}
                    override fun onAnimationRepeat(animation: Animator) {}
                })
                (listenerOrNull?.bottomBar)?.run {
                    if (translationY == 0) {
                        visibility = View.VISIBLE
                    } else {
                        visibility = View.GONE
                    }
                }
            }

            override fun keyBroadOnClick(v: View) {
                when (v.id) {
                    R.id.input_emoji_button -> {
                        // skipEmojiClick swallows exactly one emoji click: it is reset and that
                        // click is not reported.
                        if (skipEmojiClick) {
                            skipEmojiClick = false
                            return
                        }
                        listenerOrNull?.reportMessageEvent("输入框表情")
                    }
                }
            }

            override fun onSwitchAccount() {
                // Account switching is refused for a privacy feed and while linking, each with its
                // own toast, before AccountSwitchActivity is opened.
                if (feed.isPrivacy) {
                    ToastUtils.showToastRes(activity, R.string.privacy_live_no_account_switch)
                    return
                }
                if (listenerOrNull?.isLinking() == true) {
                    ToastUtils.showToast(activity, "你当前处于连麦中，不可以切换账号哦~")
                    return
                }
                AccountSwitchActivity.start(activity, true)
            }
        })

        setShowHideListener(showHideListener)
        // The hot-words listener is optional; findCallback returns null when no ancestor or the
        // activity implements it.
        val hotWordsListener: EditInputView.HotWordsListener? = findCallback()
        setHotWordsListener(hotWordsListener)
        // Chat is disabled only when the Listener exists and reports chat as forbidden.
        setChatEnabled(listenerOrNull?.isChatForbidden() != true)
        setEditInputTextListener(textListener)
        // 加载粉丝团状态
        loadClubState()
    }

    /**
     * Loads club info only when the Listener supplies an anchor; the result updates the view's
     * member flag through updateMemberState.
     */
    private fun loadClubState() {
        listenerOrNull?.getAnchor()?.let { anchor ->
            FansGroupManager.getInstance().loadClubInfo(anchor.uid) {
                updateMemberState(this, it)
            }
        }
    }

    /**
     * Accessors used by CommentTaskModelRequestListener for the retry count and the input view.
     */
    fun getRetryCount() = retryCount
    fun getCheckDialog() = checkDialog
    fun getInputView() = inputView


    fun showRiddle(riddle: RiddleInfo?) {
        inputView?.showRiddle(riddle)
    }

    fun showGreeting(auchorBean: AuchorBean?, greetText: String?) {
        inputView?.showGreeting(auchorBean, greetText)
    }

    /**
     * Inner request listener for one comment; it holds the send arguments so that a successful SMS
     * check can rerun the same postComment through onSmsVerifySuccess.
     */
    inner class CommentTaskModelRequestListener(
        private val addDataToManager: Boolean,
        private val content: String,
        private val mode: Int,
        private val subType: String,
        private val songId: String?,
        private val useFlyCardAmount: Boolean,
        private val isHotword: Int,
        private val onSmsVerifySuccess:()->Unit
    ) : ModelRequestListener<CommentBean> {
        override fun onAsyncResponse(response: CommentBean?) {}
        override fun onResponse(response: CommentBean?) {
            // The fly cost is deducted locally only after the server accepts the comment, and only
            // when the screen still exists.
            if (isActivityGone()) return
            deductFlyCost(mode, subType)
        }

        private fun isActivityGone(): Boolean {
            val act = activity
            // Gone means no activity, an activity finishing or destroyed, or this fragment
            // detached.
            return act == null || act.isFinishing || act.isDestroyed || isDetached
        }

        override fun onFailure(error: HttpError?, errno: Int, errmsg: String?, response: CommentBean?) {
            if (isActivityGone()) return
            // Requests sent through the interval path are posted with addDataToManager false, so
            // their failures are ignored here with no toast.
            if (!addDataToManager) {
                return
            }
            // Branches that return skip the closing toast: 1189, 9001, and 1606 while fewer than
            // three retries are used; all other codes, including 1200, 1638 and 1636, end with the
            // toast.
            when (errno) {
                1200 -> {
                    /** 提示绑定手机号  */
                    val dialog = CustomDialogNew(listenerOrNull?.activityContext).apply {
                        setContentText(StringUtils.getString(R.string.bind_mobile_dialog_content))
                        setConfirmText(StringUtils.getString(R.string.bind_mobile_dialog_confirm))
                        setCancelText(StringUtils.getString(R.string.bind_mobile_dialog_cancel))
                        setDismissListener(object : CustomDialogNew.DismissListener() {
                            override fun onCLickOk() {
                                ActivityJumpUtils.gotoBindMobile(listenerOrNull?.activityContext)
                            }

                            override fun Trigger(o: Any?) {}

                            override fun onClickCancel() {}
                        })
                    }
                    // The typed content is put back into the input before it is hidden, so the
                    // text survives the bind-mobile detour.
                    dialog.show()
                    getInputView()?.run {
                        setInputText(content)
                        hideInput()
                    }
                }
                1189 -> {
                    // Starts a fresh CacManager and returns without a toast.
                    CacManager().start()
                    return
                }
                1638 -> {
                    // Local fly card count is forced to 0 before the failure toast.
                    UserUtils.setFlyCardCount(0)
                }
                9001 -> {
                    // The mobile number is read from the "mobile" field of response.data as JSON;
                    // missing data or a parse error gives an empty string.
                    val mobile = try {
                        if (response != null && !TextUtils.isEmpty(response.data)) {
                            JSONObject(response.data).optString("mobile")
                        } else ""
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ""
                    }
                    // The result listener is keyed "request_sms_verify" and bound to this
                    // fragment's lifecycle; a result under that key reruns the same postComment.
                    childFragmentManager.setFragmentResultListener("request_sms_verify", this@EditInputFragment) { requestKey, bundle ->
                        onSmsVerifyResult(this@CommentTaskModelRequestListener, requestKey, bundle)
                    }
                    val smsDialog = SmsVerificationDialogFragment.newInstance(
                        mobile,
                        null
                    )
                    smsDialog.show(childFragmentManager, "sms_verify")
                    return
                }
                1606 -> {
                    // Example: with retryCount at 0, 1 or 2, a 1606 reconnects (or opens login)
                    // and increments it; at 3 it falls through to the toast.
                    if (getRetryCount() < 3) {
                        if (UserUtilsLite.isLogin()) {
                            PushInitManager.getInstance().reconnect()
                            listenerOrNull?.reconnectPush()
                        } else {
                            ActivityJumpUtils.jumpLoginActivity(activity)
                        }
                        setRetryCount(getRetryCount() + 1)
                        return
                    }
                }
                1636 -> {
                    // Only for mode 250 is the server's waittime, or 0 when absent, passed to the
                    // view for the current anchor.
                    if (mode == 250) {
                        val anchor = listenerOrNull?.getAnchor()
                        if (anchor != null) getInputView()?.updateWaitTime(response?.waittime
                            ?: 0, anchor.uid)
                    }
                }
                else -> {
                    // Any unlisted code resets the view's wait time with -1 when both an anchor
                    // and the view exist.
                    val anchor = listenerOrNull?.getAnchor()
                    if (anchor != null && getInputView() != null) {
                        getInputView()?.updateWaitTime(-1, anchor.uid)
                    }
                }
            }
            // Falls back to the comment_send_failed string when the server sends no message.
            ToastUtils.showToast(activity, if (TextUtils.isEmpty(errmsg)) StringUtils.getString(R.string.comment_send_failed) else errmsg)
        }

        private fun onSmsVerifyResult(
            listener: CommentTaskModelRequestListener,
            requestKey: String,
            bundle: Bundle
        ) {
            // Only the agreed key triggers the retry; other keys are ignored.
            if ("request_sms_verify" == requestKey) {
                listener.onSmsVerifySuccess()
            }
        }
    }

    fun showInputPanel(showEmoji: Boolean) {
        // Nothing happens without a view; a logged-out user is sent to login instead of opening
        // the panel.
        val inputView = inputView ?: return
        if (UserUtilsLite.isLogin()) {
            // The chat limit applies only at link mode 0 and only to users who are not verified,
            // when PreferenceManager enables it.
            if (PreferenceManager.isChatLimitEnabled() && listenerOrNull?.getLinkMode() == 0 && !UserUtilsLite.isUserVerified()) {
                listenerOrNull?.onNotAllowed()
                return
            }
            if (listenerOrNull?.isFullScreenMode() == true) {
                // Full-screen mode is left first so the keyboard or emoji panel can show.
                DisplayUtils.setFullScreen(requireActivity(), false)
            }
            inputView.setInputVisible(true)
            val eventType: String
            // The reported event name depends on which panel opens.
            if (showEmoji) {
                inputView.showEmojiPanel(listenerOrNull?.isEmojiAllowed() == true)
                eventType = "快捷表情"
            } else {
                inputView.showKeyboardInput(listenerOrNull?.isEmojiAllowed() == true)
                eventType = "聊天框"
            }
            listenerOrNull?.reportMessageEvent(eventType)
            listenerOrNull?.getPopupManager()?.clearAll()
            // Records that the user owns fly cards whenever the local count is positive at panel
            // open.
            if (UserUtils.getFlyCardCount() > 0) {
                PreferenceManager.setHasFlyCard(true)
            }
            listenerOrNull?.onInputPanelOpened()
        } else {
            ActivityJumpUtils.jumpLoginActivity(requireActivity())
        }
        listenerOrNull?.isFullScreenMode()
    }

    /**
     * 发送弹幕类型的文本
     */
    fun sendTrimmedComment(
        relateid: String?,
        uid: String?,
        content: String?,
        mode: Int,
        songid: String?,
        isHotword: Int
    ) {
        // Login is checked before the content, so a logged-out send only triggers onLoginRequired.
        if (!UserUtilsLite.isLogin()) {
            listenerOrNull?.onLoginRequired()
            return
        }
        if (content != null && content.isNotEmpty()) {
            // Trims every character up to and including the space, then filterText produces the
            // text that is sent; an empty result shows comment_content_empty.
            val trimContent = content.trim { it <= ' ' }
            val notExpression = GlobalFunctions.filterText(trimContent)
            if (notExpression != null && notExpression.isNotEmpty()) {
                if (mode == 250) {
                    // Mode 250 with a required card count of 0 or less is sent without using
                    // cards.
                    if (FlyCommentManager.getInstance().getRequiredCardCount() <= 0) {
                        // 不需要头衔
                        sendComment(relateid, uid, notExpression, mode, songid, false, isHotword = isHotword)
                    } else {
                        // Example: required 2 and 3 cards owned skips this block and sends with
                        // useFlyCardAmount true; owning 1 enters the shortage path.
                        if (UserUtils.getFlyCardCount() < FlyCommentManager.getInstance().getRequiredCardCount()) {
                            // 拥有的飞屏卡数量小于需要的数量
                            if (FlyCommentManager.isAutoUseBalance()) {
                                // With auto balance on, a balance below the price opens the
                                // recharge dialog and re-enables send instead of posting.
                                if (WalletManager.getBalance(UserUtilsLite.getUserId()) < FlyCommentManager.getInstance().getPrice()) {
                                    showPaymentDialog()
                                    getInputView()?.apply {
                                        hideInput()
                                        setSendEnabled(true)
                                    }
                                    return
                                }
                                sendComment(relateid, uid, notExpression, mode, songid, false, isHotword = isHotword)
                            } else {
                                // With auto balance off, the user must confirm in the dialog; the
                                // price is passed as the amount shown in it.
                                showNoEnoughFlyCardDialog(FlyCommentManager.getInstance().getPrice(), object : NoEnoughFlyScreenCardAmountsUseBalanceCallBack {
                                    override fun onConfirm() {
                                        // The balance is checked again at confirm time, because it
                                        // may have changed while the dialog was open.
                                        if (WalletManager.getBalance(UserUtilsLite.getUserId())
                                            < FlyCommentManager.getInstance().getPrice()
                                        ) {
                                            showPaymentDialog()
                                            getInputView()?.apply {
                                                hideInput()
                                                setSendEnabled(true)
                                            }
                                        } else {
                                            sendComment(relateid, uid, notExpression, mode, songid, false, isHotword = isHotword)
                                            getInputView()?.apply {
                                                hideInput()
                                                setSendEnabled(true)
                                            }
                                        }
                                    }

                                    // Cancelling restores the filtered text to the input, but only
                                    // for sends that carry no song id.
                                    override fun onCancel() {
                                        getInputView()?.apply {
                                            hideInput()
                                            setSendEnabled(true)
                                        }
                                        if (TextUtils.isEmpty(songid)) {
                                            getInputView()?.setInputText(notExpression)
                                        }
                                    }
                                })
                            }
                            // The shortage path always ends here; the send, if any, happens inside
                            // the branches above or in the dialog callback.
                            return
                        }
                        // Enough cards: the send is marked as using cards, which makes postComment
                        // send subtype 2.
                        sendComment(relateid, uid, notExpression, mode, songid, true, isHotword = isHotword)
                    }
                } else {
                    sendComment(relateid, uid, notExpression, mode, songid, false, isHotword = isHotword)
                }
            } else {
                ToastUtils.showToast(activity, StringUtils.getString(R.string.comment_content_empty))
            }
        } else {
            ToastUtils.showToast(activity, StringUtils.getString(R.string.comment_content_empty))
        }
    }

    /**
     * 发送评论内容
     */
    fun sendComment(
        relateid: String?,
        uid: String?,
        content: String,
        mode: Int,
        songid: String?,
        useFlyCardAmount: Boolean,
        isHotword: Int
    ) {
        // An empty content is dropped silently with no toast.
        if (TextUtils.isEmpty(content)) {
            return
        }
        // Mode 250 content longer than 40 characters is refused; 41 characters shows
        // fly_comment_too_long and re-enables send.
        if (mode == 250 && !TextUtils.isEmpty(content) && content.length > 40) {
            val textMaxLengthHint = StringUtils.getString(R.string.fly_comment_too_long)
            ToastUtils.showToast(BaseApplication.getContext(), textMaxLengthHint)
            inputView!!.setSendEnabled(true)
            return
        }
        // Mode 250 skips the interval check and is always posted with addDataToManager true.
        if (mode == 250) {
            //直接发飞屏
            postComment(relateid, uid, content, mode, true, songid, useFlyCardAmount, isHotword)
        } else if (hasSendInterval()) {
            // When an interval is set and too little time has passed, the comment is dropped with
            // no message.
            val canSendNormalMessage2Server = checkSendInterval()
            if (canSendNormalMessage2Server) {
                postComment(relateid, uid, content, mode, false, songid, useFlyCardAmount, isHotword)
            }
        } else {
            // With no interval, the comment is posted with addDataToManager true, so its failures
            // are handled.
            postComment(relateid, uid, content, mode, true, songid, useFlyCardAmount, isHotword)
        }
    }

    fun deductFlyCost(mode: Int, subType: String?) {
        // Only mode 250 sends cost anything; other modes leave cards and balance untouched.
        if (mode == 250) {
            // Subtype 2 means paid by cards: the required count is subtracted and clamped at 0, so
            // 3 cards owned with 5 required leaves 0, and the view's count is refreshed.
            if (TextUtils.equals("2", subType)) {
                val flyCouponCount = UserUtils.getFlyCardCount()
                if (flyCouponCount > 0) {
                    val surplus = flyCouponCount - FlyCommentManager.getInstance().getRequiredCardCount()
                    UserUtils.setFlyCardCount(if (surplus < 0) 0 else surplus)
                    getInputView()?.refreshFlyCardCount()
                }
            } else {
                val userId = UserUtilsLite.getUserId()
                // Otherwise the price is subtracted from the locally cached balance of the current
                // user.
                val balance = WalletManager.getBalance(UserUtilsLite.getUserId()) - FlyCommentManager.getInstance().getPrice()
                WalletManager.setBalance(userId, balance, listenerOrNull?.isProom() == true)
            }
        }
    }
    /**
     * 是否有发送间隔时间
     *
     * @return
     */
    fun hasSendInterval(): Boolean {
        // True only for a positive interval; the -1 default and 0 both mean no limit.
        return sendIntervalSeconds > 0
    }

    /**
     * 在发送前检查是否能够发送 如果能发送返回true，且更新发送时间
     *
     * @return
     */
    fun checkSendInterval(): Boolean {
        // Example: with a 5-second interval and the last send 4 seconds ago, 4000 is not greater
        // than 5000, so this returns false and lastSendTime is kept.
        val now = System.currentTimeMillis()
        /** 发送间隔  */
        if (now - lastSendTime > sendIntervalSeconds * 1000) {
            // The send time is advanced only when the check passes, so rejected attempts do not
            // extend the wait.
            lastSendTime = now
            return true
        }
        return false
    }

    /**
     * 真正请求评论
     *
     * @param content          评论内容
     */
    fun postComment(
        relateid: String?,
        uid: String?,
        content: String,
        mode: Int,
        addDataToManager: Boolean,
        songid: String?,
        useFlyCardAmount: Boolean,
        isHotword: Int
    ) {
        val clientParams: MutableMap<String, String> = HashMap()
        //公屏飞屏样式
        val userInfoBean = UserUtils.getEquipments()
        if (ProomStateGetter.getInstance().isInProom()) {
            clientParams["scene"] = "voice"
            if (userInfoBean?.activity != null && userInfoBean.activity.chatbg_voice != null
                && !TextUtils.isEmpty(userInfoBean.activity.chatbg_voice.id)
            ) {
                clientParams["ifwear"] = "true"
                clientParams["speechbubbleid"] = userInfoBean.activity.chatbg_voice.id
            } else {
                clientParams["ifwear"] = "false"
            }
        } else {
            clientParams["scene"] = "living"
            if (userInfoBean?.activity != null && userInfoBean.activity.chatbg != null
                && !TextUtils.isEmpty(userInfoBean.activity.chatbg.id)
            ) {
                clientParams["ifwear"] = "true"
                clientParams["speechbubbleid"] = userInfoBean.activity.chatbg.id
            } else {
                clientParams["ifwear"] = "false"
            }
        }
        // GameManager is told about the content only for non-hot-word sends.
        if (isHotword == 0) {
            GameManager.instance.onCommentSent(content)
        }
        // Subtype 2 is sent only for mode 250 paid with cards; all other sends carry 1, which also
        // steers deductFlyCost.
        var subType = "1"
        if (mode == 250 && useFlyCardAmount) {
            subType = "2"
        }
        val commentTaskModelRequestListener =
            CommentTaskModelRequestListener(addDataToManager, content, mode, subType, songid, useFlyCardAmount, isHotword) {
                // Retry hook run after SMS verification, posting again with the same arguments.
                postComment(relateid, uid, content, mode, addDataToManager, songid, useFlyCardAmount, isHotword)
            }
        val mr = ModelRequest(
            1,
            HttpConstant.FEED.SEND_COMMENT,
            commentTaskModelRequestListener
        )
        // liveid and hostuid carry the relateid and uid passed down from sendTrimmedComment.
        mr.addPostParameter("liveid", relateid)
        mr.addPostParameter("content", content)
        mr.addPostParameter("hostuid", uid)
        mr.addPostParameter("isbind", if (UserUtils.hasBoundPhone()) "Y" else "N")
        mr.addPostParameter("level", UserUtilsLite.getLevel().toString())
        // The song id is added only when present; it also selects the current fly for mode 250
        // below.
        if (!TextUtils.isEmpty(songid)) {
            mr.addPostParameter("songid", songid)
        }
        var reqMode = "公屏发言"
        if (mode == 250) {
            mr.addPostParameter("gift_platform", "3")
            // With a song id and a current fly, that fly's level, id and type are used; otherwise
            // FlyCommentManager's own level, id and type, and the type becomes the reported mode.
            if (!TextUtils.isEmpty(songid) && FlyCommentManager.getInstance().getCurrentFly() != null) {
                mr.addPostParameter(
                    "gift_level",
                    FlyCommentManager.getInstance().getCurrentFly().level.toString()
                )
                mr.addPostParameter(
                    "gift",
                    FlyCommentManager.getInstance().getCurrentFly().flyid.toString()
                )
                reqMode = FlyCommentManager.getInstance().getCurrentFly().type.toString()
            } else {
                mr.addPostParameter(
                    "gift_level",
                    FlyCommentManager.getInstance().getFlyLevel().toString()
                )
                mr.addPostParameter("gift", FlyCommentManager.getInstance().getFlyId().toString())
                reqMode = FlyCommentManager.getInstance().getFlyType().toString()
            }
            mr.addPostParameter("subtype", subType)
        }

        // 添加上是否热词
        mr.addPostParameter("hotword", isHotword.toString())

        if (inputView != null) {
            // Any @ text is wrapped as {"atPeople":{"text":...}} in the ext parameter and then
            // cleared from the view, so it is sent only once.
            if (!TextUtils.isEmpty(getInputView()!!.getAtText())) {
                try {
                    val atPeople = JSONObject()
                    atPeople.put("text", getInputView()!!.getAtText())
                    val extObj = JSONObject()
                    extObj.put("atPeople", atPeople)
                    mr.addPostParameter("ext", extObj.toString())
                    getInputView()!!.clearAtPeople()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        // The request runs asynchronously; the send status is reported true right after dispatch,
        // before any server reply.
        HttpClient.executeAsync(mr)
        notifySendStatus(true)
        val liveFeed = feed
        // The comment event is reported only when the Listener supplies a WatchEventHelper that
        // builds event data for the feed.
        listenerOrNull?.watchEventHelper?.buildEventData(liveFeed)?.let {
            FinderEventsManager.reportComment(it, reqMode, listenerOrNull?.getRequestId())
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The view fills its parent and starts GONE; callers make it visible through showInput or
        // showInputPanel.
        inputView = EditInputView(requireContext()).also {
            it.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

            inputView = it
            it.initView()
            // Input-text and noble-invisible callbacks are optional and resolved through the same
            // ancestor search as the Listener.
            val inputCallback: EditInputView.InputTextListener? = findCallback()
            it.setInputTextListener(inputCallback)

            //注册贵族隐身模式回调
            val nobleInvisibleHelperCallBack: NobleInvisibleHelper.InvisibleCallBack? = findCallback()
            it.setInvisibleCallBack(nobleInvisibleHelperCallBack)
            it.visibility = View.GONE

            with(listenerOrNull) {
                // The anchor and relate id come from the Listener, and both are null when no
                // Listener is found.
                initEditInput(this?.getAnchor(), this?.relateId)
            }
        }
        return inputView!!
    }

    override fun onDestroy() {
        super.onDestroy()
        // Teardown runs after the superclass onDestroy.
        reset()
    }

    /**
     * Result of the card shortage dialog: onConfirm after the checkbox state is saved, onCancel
     * after cancel.
     */
    interface NoEnoughFlyScreenCardAmountsUseBalanceCallBack {
        fun onConfirm()

        fun onCancel()
    }

    companion object {
        /**
         * Creates the fragment with an empty arguments bundle; it reads no arguments.
         */
        fun newInstance(): EditInputFragment {
            val args = Bundle()
            val fragment = EditInputFragment()
            fragment.arguments = args
            return fragment
        }

        /**
         * Same search as findCallback, written without reified types so the lazy initialiser can
         * call it.
         */
        private fun findListener(fragment: EditInputFragment): Listener? {
            var parent: Fragment? = fragment.parentFragment
            while (parent != null && parent !is Listener) {
                parent = parent.parentFragment
            }
            return parent as? Listener ?: (fragment.activity as? Listener)
        }

        private fun findFeed(fragment: EditInputFragment): LiveFeed {
            var parent: Fragment? = fragment.parentFragment
            while (parent != null && parent !is LiveFeedContainer) {
                parent = parent.parentFragment
            }
            val container = parent as? LiveFeedContainer ?: (fragment.activity as? LiveFeedContainer)
            // The feed must exist: when neither an ancestor fragment nor the activity is a
            // LiveFeedContainer, or it returns null, the !! throws.
            return container?.getLiveFeed()!!
        }

        private fun updateMemberState(fragment: EditInputFragment, bean: ClubBean?) {
            // Marks the user as a non-member when the bean is null or isTheMember is not true.
            fragment.inputView?.setNotClubMember(bean?.isTheMember != true)
        }
    }
}
