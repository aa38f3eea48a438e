/*
 * A RelativeLayout that inflates a chat card with a background image, an optional reward image, a
 * close icon and a text line, fills them from a ChatZhongJiangChat, and reacts to taps on the
 * background and the close icon. setChat stores the chat and renders it; a background tap then
 * runs the chat's click_goto action. That action can send the user to login, append authorId and
 * liveId to the URL, and then fire an async JSON request or open the URL as an in-app H5 page.
 * Closing and most finished actions go through dismiss, which only notifies the
 * OnChat412ClickListener.
 */
package com.bralefen.live.view

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.net.Uri
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.engine.glide.GlideImageLoader
import com.engine.logfile.LogManager
import com.bralefen.R
import com.bralefen.bean.chat.ChatZhongJiangChat
import com.bralefen.finder.event.FinderEventsManager
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpError
import com.bralefen.network.Request.JsonRequest
import com.bralefen.network.Request.JsonRequestListener
import com.bralefen.snackbar.ActivityUtils
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.ActivityJumpUtils
import com.bralefen.utils.JumpUtils
import com.bralefen.utils.StringUtilsLite
import com.bralefen.utils.ToastUtils
import org.json.JSONObject

class ZhongjiangChat412View @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr), View.OnClickListener {

    companion object;

    private var backgroundView: ImageView? = null
    private var arrowView: ImageView? = null
    private var closeView: ImageView? = null
    private var textView: TextView? = null

    /**
     * Set only by setChat, so bind alone renders a chat without enabling the tap action, because
     * handleGotoClick returns early while this is null.
     */
    private var customChat: ChatZhongJiangChat? = null
    /**
     * Receives onClose from dismiss; while null, dismissing has no effect, since this view never
     * hides itself.
     */
    private var clickListener: OnChat412ClickListener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_zhongjiang_chat412, this, true)
        // Must run after inflation so findViewById can reach the inflated children; only the
        // background and close icon get click listeners, so taps on the arrow or text do nothing
        // here.
        bindViews()
    }

    private fun bindViews() {
        backgroundView = findViewById(R.id.iv_chat412_background)
        arrowView = findViewById(R.id.iv_chat412_arrow)
        closeView = findViewById(R.id.iv_chat412_close)
        textView = findViewById(R.id.tv_chat412_text)

        backgroundView?.setOnClickListener(this)
        closeView?.setOnClickListener(this)
    }

    /**
     * A null chat leaves the arrow as it was; a null or empty reward_pic hides it, otherwise it is
     * shown and loaded.
     */
    private fun loadRewardPic(customChat: ChatZhongJiangChat?, arrowView: ImageView?) {
        if (customChat == null) {
            return
        }
        val picUrl = customChat.reward_pic
        if (TextUtils.isEmpty(picUrl)) {
            arrowView?.visibility = View.GONE
        } else {
            arrowView?.visibility = View.VISIBLE
            arrowView?.let {
                GlideImageLoader.getInstance()
                    .loadImage(picUrl, it)
            }
        }
    }

    /**
     * Only a null background_pic skips the load, so an empty string still makes the background
     * visible and is handed to Glide; -1 is passed for both placeholder and error resources,
     * unlike the close icon.
     */
    private fun loadBackground(customChat: ChatZhongJiangChat) {
        if (customChat.background_pic == null) {
            return
        }
        backgroundView?.visibility = View.VISIBLE
        backgroundView?.let {
            GlideImageLoader.getInstance()
                .loadImage(
                    customChat.background_pic, it,
                    placeholderRes = -1, errorRes = -1,
                )
        }
    }

    /**
     * A null or empty close_pic returns before touching visibility, so the icon keeps whatever
     * visibility the layout or an earlier bind gave it; the placeholder drawable covers both
     * loading and failure.
     */
    private fun loadCloseIcon(customChat: ChatZhongJiangChat) {
        if (customChat.close_pic.isNullOrEmpty()) {
            return
        }
        closeView?.visibility = View.VISIBLE
        closeView?.let {
            GlideImageLoader.getInstance()
                .loadImage(
                    customChat.close_pic, it,
                    placeholderRes = R.drawable.chat412_close_placeholder,
                    errorRes = R.drawable.chat412_close_placeholder,
                )
        }
    }

    /**
     * The type argument is not read; the colour passes opaque white as the fallback to parseColor.
     * Bold is only ever switched on here, so a rebind with common_bold false keeps bold from an
     * earlier bind.
     */
    private fun bindTextStyle(type: Int, textStyle: ChatZhongJiangChat.TextStyle) {
        textView?.visibility = View.VISIBLE
        val textColor = StringUtilsLite.parseColor(textStyle.common_color, 0xFFFFFFFF.toInt())
        textView?.setTextColor(textColor)
        if (textStyle.common_bold) {
            textView?.setTypeface(null, Typeface.BOLD)
        }

        if (textStyle.special_style != null) {
            setColoredText(textStyle.content, textView, textStyle.special_style, textColor)
        } else {
            setTextSafely(textView, textStyle.content)
        }
    }

    private fun setTextSafely(textView: TextView?, content: String) {
        textView?.text = content
    }

    /**
     * Only the first case-sensitive occurrence of each word is coloured, and words not found are
     * skipped. For example, text "Win 100 coins" with word "100" gives start 4 and a span over
     * 4..7; an unparsable colour falls back to the common text colour.
     */
    private fun setColoredText(
        text: String,
        textView: TextView?,
        textColors: List<ChatZhongJiangChat.TextColor>,
        textColor: Int
    ) {
        val spannableString = SpannableString(text)
        for (color in textColors) {
            val word = color.word!!
            val start = text.indexOf(word, startIndex = 0, ignoreCase = false)
            if (start != -1) {
                val colorValue = StringUtilsLite.parseColor(color.color, textColor)
                spannableString.setSpan(
                    ForegroundColorSpan(colorValue),
                    start,
                    start + word.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }
        textView?.text = spannableString
    }

    private fun handleGotoClick() {
        val clickGoto = customChat?.click_goto ?: return
        // A guest-login action for a logged-out user opens the login screen when the context is an
        // Activity, and returns either way, so the action itself does not run.
        if (clickGoto.guest_login && !UserUtilsLite.isLogin()) {
            if (context is Activity) {
                ActivityJumpUtils.jumpLoginActivity(context as Activity)
            }
            return
        }

        if (clickGoto.url.isNullOrEmpty()) {
            return
        }

        val type = clickGoto.type
        val url = clickGoto.url.let {
            try {
                Uri.parse(it).buildUpon()
                    .appendQueryParameter("authorId", ActivityUtils.authorId)
                    .appendQueryParameter("liveId", ActivityUtils.liveId)
                    .build()
                    .toString()
            } catch (e: Exception) {
                LogManager.getInstance().log(
                    "ZhongjiangChat412View",
                    "parse click_goto failed $it exception:$e"
                )
                it
            }
        }
        // "interface" sends the URL asynchronously and dismisses once a response or failure
        // arrives; "h5" and "scheme" open it in the in-app page and dismiss at once; any other
        // type does nothing and does not dismiss.
        when (type) {
            "interface" -> {
                val listener = object : JsonRequestListener {
                    override fun onFailure(
                        e: HttpError,
                        errno: Int,
                        msg: String,
                        jsonObject: JSONObject
                    ) {
                        if (!TextUtils.isEmpty(msg)) {
                            ToastUtils.showToast(context, msg, false)
                        }
                        dismiss()
                    }

                    override fun onResponse(jsonObject: JSONObject) {
                        jsonObject.optJSONObject("data")?.let {
                            ToastUtils.showToast(context, it.optString("msg"), false)
                        }
                        "process customChat url:$jsonObject"
                        dismiss()
                    }
                }
                HttpClient.executeAsync(JsonRequest(url, listener))
            }

            "h5", "scheme" -> {
                JumpUtils.H5Inner
                    .url(url)
                    .start(context)
                dismiss()
            }

            else -> {}
        }
    }

    /**
     * Does not hide or detach the view; the listener decides what closing means.
     */
    fun dismiss() {
        clickListener?.onClose()
    }

    /**
     * Each loader applies only what the chat provides, so pieces left by a previous bind stay when
     * the new chat lacks them; dotMap is reported on every call, so rebinding reports again.
     */
    fun bind(customChat: ChatZhongJiangChat) {
        loadBackground(customChat)
        loadRewardPic(customChat, arrowView)
        loadCloseIcon(customChat)
        customChat.text_style?.let {
            bindTextStyle(customChat.type, it)
        }
        customChat.dotMap?.takeIf { it.isNotEmpty() }?.let {
            FinderEventsManager.reportEvent(it)
        }
    }

    fun setChat(customChat: ChatZhongJiangChat) {
        this.customChat = customChat
        bind(customChat)
    }

    fun setClickListener(clickListener: OnChat412ClickListener?) {
        this.clickListener = clickListener
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_chat412_background -> {
                handleGotoClick()
            }

            R.id.iv_chat412_close -> {
                dismiss()
            }
        }
    }
}
