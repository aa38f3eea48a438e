package com.bralefen.views.emojiedit.hotword

import android.app.Activity
import android.os.Message
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import com.bralefen.base.WeakHandler
import com.bralefen.baseui.R
import com.bralefen.bean.chat.ChatMsg
import com.bralefen.bean.chat.RiddleTextAttr
import com.bralefen.cac.CacManager
import com.bralefen.dialog.CustomDialogNew
import com.bralefen.env.AppEnvLite
import com.bralefen.finder.event.FinderEventsManager
import com.bralefen.finder.event.LiveRoomCommonEventData
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequest
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.utils.ActivityJumpUtils
import com.bralefen.utils.StringUtils
import com.bralefen.utils.ToastUtils
import com.lidroid.xutils.BaseBean
import com.prinono.zego.NobleInvisibleHelper
import kotlin.jvm.JvmStatic

/**
 * 热词猜灯谜管理者
 *
 */
class HotWordGuessManager private constructor() : WeakHandler.IHandler {
    private val handler: WeakHandler = WeakHandler(this)

    // 猜灯谜回调
    private var guessCallback: GuessCallback? = null

    // 隐身确认回调
    private var invisibleCallBack: NobleInvisibleHelper.InvisibleCallBack? = null

    interface GuessCallback {
        fun setRiddle(riddle: RiddleInfo?)
        fun getLiveId(): String?
        fun getEventData(): LiveRoomCommonEventData?
        fun getAuthorId(): String?
        fun getActivity(): Activity?
        fun getRequestId(): String?
        // Called by the legacy room (LiveBase) under these names.
        fun onRiddle(riddleInfo: com.bralefen.views.emojiedit.hotword.RiddleInfo?) { }
        fun getCommonEventData(): com.bralefen.finder.event.LiveRoomCommonEventData? { return null }
        fun getRelateId(): String? { return null }
        fun getAuthorUid(): String? { return null }
    }

    companion object {
        /**
         * Every read builds a new manager, so callbacks and scheduled messages set on one instance
         * are not seen through another read.
         */
        @JvmStatic
        val instance: HotWordGuessManager
            get() = HotWordGuessManager()

        @JvmStatic
        fun applyRiddleAttrs(isLargeSubtitle: Boolean, chatMsg: ChatMsg?) {
            // Does nothing when the message, riddle, content or attribute list is null.
            if (chatMsg == null || chatMsg.riddle == null
                || chatMsg.riddle.content == null || chatMsg.riddle.content?.attributeTexts == null
            ) return

            // Only one of the large or normal chat text is highlighted; with the normal form, a
            // null mChatText returns before mChatNomalText is touched.
            val tempBuilder: SpannableStringBuilder = if (isLargeSubtitle) {
                chatMsg.mLargeChatText
            } else {
                chatMsg.mChatText ?: return
            }
            this.applyRiddleSpans(tempBuilder, chatMsg.riddle.content?.attributeTexts)
            this.applyRiddleSpans(chatMsg.mChatNomalText, chatMsg.riddle.content?.attributeTexts)
        }

        /**
         * 为灯谜文本中匹配到的文字增加彩色高亮
         */
        @JvmStatic
        fun applyRiddleSpans(spannableStringBuilder: SpannableStringBuilder?, textAttrs: ArrayList<RiddleTextAttr>?) {
            if (spannableStringBuilder == null || textAttrs == null) return
            val builderString = spannableStringBuilder.toString()
            textAttrs.forEach {
                // Entries with null or empty text are skipped.
                if (it == null || it.getText() == null || TextUtils.isEmpty(it.getText())) return@forEach
                // The catch sits inside the loop, so a color that parseColor rejects skips only
                // that entry.
                try {
                    val color = android.graphics.Color.parseColor(it.getColor())
                    val indexList: MutableList<Int>? = StringUtils.indexesOf(builderString, 0, it.getText())
                    indexList?.forEach { startIndex ->
                        val foregroundColorSpan = ForegroundColorSpan(color)
                        // One span per match; for text "ab" found at index 3 it covers [3, 5).
                        // EXCLUSIVE_INCLUSIVE lets text typed right after a match take its color.
                        spannableStringBuilder.setSpan(
                            foregroundColorSpan, startIndex, startIndex + it.getText().length,
                            Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                        )
                    }
                } catch (_: Exception) {
                }
            }
        }
    }

    /**
     * 热词猜灯谜参与
     */
    private fun requestGuess() {
        // With no callback set, no request is sent.
        if (guessCallback == null) return
        val callback = object : ModelRequestListener<BaseBean> {
            override fun onAsyncResponse(response: BaseBean?) {
            }

            override fun onFailure(
                error: HttpError?,
                errno: Int,
                msg: String?,
                response: BaseBean?
            ) {
                // Error 1189 starts a CacManager and 1200 shows the bind-phone dialog; any other
                // error shows the server message or a generic failure text.
                when (errno) {
                    1189 -> {
                        val cacManager = CacManager()
                        cacManager.start()
                    }
                    1200 -> { // 未绑定手机号
                        showBindPhoneDialog()
                    }
                    else -> {
                        val errorStr = if (TextUtils.isEmpty(msg)) StringUtils.getString(R.string.request_failed) else msg
                        ToastUtils.showToast(AppEnvLite.getContext(), errorStr)
                    }
                }
            }

            override fun onResponse(response: BaseBean?) {
                guessCallback?.getActivity()?.let {
                    // This return leaves onResponse, so nothing is reported for a finishing page;
                    // with no activity the report still goes out.
                    if (it.isFinishing) return // 页面结束后防崩处理
                }
                // A missing request id is reported as an empty string.
                val requestId = guessCallback?.getRequestId() ?: ""
                guessCallback?.getEventData()?.let {
                    FinderEventsManager.reportLiveRoomEvent(it, "猜灯谜", requestId)
                }
            }
        }
        val request = ModelRequest(
            1,
            HttpConstant.LIVE.RIDDLE_GUESS, callback
        )
        request.addPostParameter("authorId", guessCallback?.getAuthorId())
        request.addPostParameter("liveId", guessCallback?.getLiveId())
        HttpClient.executeAsync(request)
    }

    /**
     * 显示进行手机绑定的弹窗
     */
    private fun showBindPhoneDialog() {
        // The dialog needs a live activity; without one, or while it is finishing, nothing is
        // shown.
        val activity = guessCallback?.getActivity() ?: return
        if (activity.isFinishing) return
        val dialog = CustomDialogNew(activity)
        dialog.setTitleText(StringUtils.getString(com.bralefen.R.string.bind_phone_dialog_title))
        dialog.setContentText(StringUtils.getString(com.bralefen.R.string.bind_phone_dialog_content))
        dialog.setOkText(StringUtils.getString(com.bralefen.R.string.bind_phone_dialog_ok))
        dialog.setDismissListener(object : CustomDialogNew.DismissListener() {
            override fun onClickCancel() {}
            override fun onCLickOk() {
                ActivityJumpUtils.gotoBindMobile(activity)
            }

            override fun Trigger(`object`: Any?) {}
        })
        dialog.show()
    }

    fun getGuessCallback() = guessCallback

    fun getInvisibleCallBack() = invisibleCallBack

    override fun handleMessage(msg: Message?) {
        // Message 108 is posted only by the invisible dialog's OK path, one second after it.
        if (msg?.what == 108) {
            requestGuess()
        }
    }

    fun updateRiddle(riddle: RiddleInfo?) {
        guessCallback?.setRiddle(riddle)
    }

    /**
     * 清理缓存
     */
    fun reset() {
        guessCallback?.setRiddle(null)
        // Also cancels a guess still pending from the invisible dialog.
        handler.removeMessages(108)
    }

    fun showInvisibleDialog() {
        NobleInvisibleHelper.getInstance()
            .showDialog(guessCallback?.getActivity(),
                object : NobleInvisibleHelper.InvisibleDialogCallBack {
                    override fun onInvisibleDialogOK() {
                        invisibleCallBack?.onInvisibleCallBack()
                        // The invisible callback runs first and the guess follows 1000ms later;
                        // ignore sends the guess at once and cancel sends none.
                        handler.sendEmptyMessageDelayed(108, 1000L)
                    }

                    override fun onInvisibleDialogCancel() {}
                    override fun onInvisibleDialogIgnore() {
                        requestGuess()
                    }
                })
    }

    /**
     * 设置热词猜灯谜回调
     * @param callback GuessCallback?
     */
    fun setGuessCallback(callback: GuessCallback?) {
        this.guessCallback = callback
    }

    /**
     * 设置隐身确认回调
     * @param callBack InvisibleCallBack?
     */
    fun setInvisibleCallBack(callBack: NobleInvisibleHelper.InvisibleCallBack?) {
        this.invisibleCallBack = callBack
    }

    /** The room asks for its hot words (the guess) again. */
    fun requestHotWords() {
        requestGuess()
    }
}
