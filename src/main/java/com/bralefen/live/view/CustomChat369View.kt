/*
 * Renders a pinned custom chat banner from a ChatCustomChat and handles taps on it. setCustomChat
 * stores the chat and picks a text layout: the two-line layout when text_style.desc is non-empty,
 * otherwise the single-line layout. bind then applies the close button, background, picture, arrow
 * and text styling, and reports dotMap when it is non-empty. A tap on the banner follows
 * click_goto, either by requesting its URL and toasting the reply or by opening it as an H5 or
 * scheme link. A tap on the close button hides the banner only when stick.timeout_action is
 * "close", and show and hide only toggle visibility.
 */
package com.bralefen.live.view

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.engine.glide.GlideImageLoader
import com.engine.logfile.LogManager
import com.bralefen.R
import com.bralefen.bean.chat.ChatCustomChat
import com.bralefen.env.AppEnvLite
import com.bralefen.finder.event.FinderEventsManager
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpError
import com.bralefen.network.Request.JsonRequest
import com.bralefen.network.Request.JsonRequestListener
import com.bralefen.push.chat.ChatManager
import com.bralefen.resources.utils.Resource
import com.bralefen.snackbar.ActivityUtils
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.ActivityJumpUtils
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.JumpUtils
import com.bralefen.utils.StringUtilsLite
import com.bralefen.utils.ToastUtils
import org.json.JSONObject

class CustomChat369View @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), View.OnClickListener {

    companion object;

    /**
     * These child views are looked up in initViews after inflation and stay nullable, so every use
     * goes through a safe call.
     */
    private var layout: ConstraintLayout? = null
    private var backgroundImage: ImageView? = null
    private var picImage: ImageView? = null
    private var pic369Image: ImageView? = null
    private var contentText: TextView? = null
    private var arrowImage: ImageView? = null
    private var closeButton: ImageView? = null
    private var contentView: TextView? = null
    private var descText: TextView? = null

    /**
     * Holds the last chat passed to setCustomChat; handleClickGoto and the close-button branch of
     * onClick read it.
     */
    private var customChat: ChatCustomChat? = null

    /** The custom chat that the banner shows, or null before setCustomChat. */
    val chat: ChatCustomChat?
        get() = customChat
    private var commentClickListener: ChatManager.OnItemCommentClickListener? = null

    init {
        // The layout is inflated with attachToRoot set to true, so its views become children of
        // this LinearLayout. initViews can find them only after this call.
        LayoutInflater.from(context).inflate(R.layout.layout_custom_chat_369, this, true)
        initViews()
    }

    private fun handleClickGoto() {
        // A tap before any chat is bound does nothing.
        val customChat = this.customChat ?: return
        customChat.click_goto?.let {
            // A link that needs login from a logged-out user opens the login screen when the
            // context is an Activity. It then stops in every case, so the link itself is not
            // followed.
            if (it.guest_login && !UserUtilsLite.isLogin()) {
                // 弹登陆页面
                if (context is Activity) {
                    ActivityJumpUtils.jumpLoginActivity(context as Activity)
                }
                return
            }
        }
        customChat.click_goto?.let { clickGoto ->
            if (TextUtils.isEmpty(clickGoto.url)) {
                return
            }

            val type = clickGoto.type
            var url = clickGoto.url

            // The current authorId and liveId are appended as query parameters, so a URL whose
            // query is a=1 ends with a=1&authorId=…&liveId=…. If parsing throws, the failure is
            // logged and the original URL is still used below.
            try {
                val uri = Uri.parse(url)
                val builder = uri.buildUpon()
                    .appendQueryParameter("authorId", ActivityUtils.authorId)
                    .appendQueryParameter("liveId", ActivityUtils.liveId)
                url = builder.build().toString()
            } catch (e: Exception) {
                val msg = "parse click_goto failed $url exception:$e"
                LogManager.getInstance().log("CustomChat369View", msg)
            }

            // Only "interface", "h5" and "scheme" act; any other type ignores the tap.
            when (type) {
                "interface" -> {
                    // For "interface" the URL is sent as a JSON request. Success toasts data.msg,
                    // and failure toasts the error message when it is non-empty.
                    val request = JsonRequest(url, object : JsonRequestListener {
                        override fun onResponse(jsonObject: JSONObject) {
                            // A reply without a data object shows no toast.
                            val data = jsonObject.optJSONObject("data")
                            data?.let {
                                ToastUtils.showToast(context, it.optString("msg"), false)
                            }
                            val msg = "process customChat url:$jsonObject"
                        }

                        override fun onFailure(
                            e: HttpError,
                            errno: Int,
                            msg: String,
                            jsonObject: JSONObject
                        ) {
                            if (!TextUtils.isEmpty(msg)) {
                                ToastUtils.showToast(context, msg, false)
                            }
                        }
                    })
                    // The request is asynchronous, so the toasts appear later from the listener
                    // callbacks, not during the tap.
                    HttpClient.executeAsync(request)
                }

                "h5", "scheme" -> {
                    // H5 and scheme links are opened the same way, through H5Inner with the URL
                    // that now carries the extra parameters.
                    val inner = JumpUtils.H5Inner.withUrl(url)
                    inner.open(context)
                }

                else -> {}
            }
        }
    }

    private fun initViews() {
        layout = findViewById(R.id.custom_chat_layout)
        backgroundImage = findViewById(R.id.custom_chat_background)
        picImage = findViewById(R.id.custom_chat_pic)
        pic369Image = findViewById(R.id.custom_chat_pic_369)
        contentText = findViewById(R.id.custom_chat_content)
        arrowImage = findViewById(R.id.custom_chat_arrow)
        closeButton = findViewById(R.id.custom_chat_close)
        descText = findViewById(R.id.custom_chat_desc)
        contentView = findViewById(R.id.custom_chat_content_369)

        // Both the whole banner and the close button send taps to onClick, which tells them apart
        // by view id.
        layout?.setOnClickListener(this)
        closeButton?.setOnClickListener(this)
    }

    private fun bindArrow(customChat: ChatCustomChat?, arrowImage: ImageView?) {
        // With no arrow_pic the arrow is hidden. Otherwise it is sized from arrow_size in dp when
        // both sides are positive, so 12 by 8 becomes dip2px(12) by dip2px(8), and from the
        // default arrow dimens in every other case.
        customChat ?: return
        if (TextUtils.isEmpty(customChat.arrow_pic)) {
            arrowImage?.visibility = GONE
        } else {
            customChat.arrow_size?.let {
                if (it.width > 0 && it.height > 0) {
                    var lp = arrowImage?.layoutParams
                    lp?.width = DisplayUtils.dip2px(it.width)
                    lp?.height = DisplayUtils.dip2px(it.height)
                    arrowImage?.layoutParams = lp
                } else {
                    var lp = arrowImage?.layoutParams
                    lp?.width = AppEnvLite.getContext().resources.getDimensionPixelOffset(
                        R.dimen.custom_chat_arrow_width
                    )
                    lp?.height = AppEnvLite.getContext().resources.getDimensionPixelOffset(
                        R.dimen.custom_chat_arrow_height
                    )
                    arrowImage?.layoutParams = lp
                }
            } ?: {
                var lp = arrowImage?.layoutParams
                lp?.width = AppEnvLite.getContext().resources.getDimensionPixelOffset(
                    R.dimen.custom_chat_arrow_width
                )
                lp?.height = AppEnvLite.getContext().resources.getDimensionPixelOffset(
                    R.dimen.custom_chat_arrow_height
                )
                arrowImage?.layoutParams = lp
            }()

            // The arrow is made visible again here, because an earlier chat with no arrow_pic may
            // have hidden it.
            arrowImage?.visibility = VISIBLE
            arrowImage?.let {
                GlideImageLoader.getInstance().loadImage(
                    customChat.arrow_pic,
                    it
                )
            }
        }
    }

    private fun bindBackground(customChat: ChatCustomChat) {
        // A null background_style changes nothing, so the background and background image from an
        // earlier bind remain.
        customChat.background_style?.let { backgroundStyle ->
            backgroundStyle.color?.let {
                val strCorner = getContext().getResources()
                    .getDimensionPixelOffset(com.bralefen.baseui.R.dimen.chat_corner_radius)
                // This builds a left-to-right gradient from color.left to color.right, with
                // chat_background_default passed to parseColor as the fallback for each end. The
                // gradient gets the chat_corner_radius corners and replaces the layout's
                // background.
                val gd = GradientDrawable(
                    GradientDrawable.Orientation.LEFT_RIGHT, intArrayOf(
                        StringUtilsLite.parseColor(it.left, context.getResources().getColor(com.bralefen.baseui.R.color.chat_background_default)),
                        StringUtilsLite.parseColor(it.right, context.getResources().getColor(com.bralefen.baseui.R.color.chat_background_default))
                    )
                )
                gd.setShape(GradientDrawable.RECTANGLE)
                gd.setCornerRadius(strCorner.toFloat())
                layout?.setBackground(gd)
            }

            // A null or empty image URL hides the background image. Only a non-empty URL loads an
            // image and allows a size override.
            if (customChat.background_style.image?.url.isNullOrEmpty()) {
                backgroundImage?.setVisibility(View.GONE)
            } else {
                backgroundImage?.setVisibility(VISIBLE)
                // The image is loaded with a 5 dp corner radius, converted to pixels first.
                val cornerRadiusPx = Resource.dpToPx(5)
                backgroundImage?.let {
                    GlideImageLoader.getInstance().loadRoundedImage(
                        customChat.background_style.image.url,
                        it,
                        cornerRadiusPx,
                        -1,
                        -1
                    )
                }

                // The size is overridden only when both width and height are non-empty. The values
                // are parsed as whole dp, so "300" and "60" become dip2px(300) by dip2px(60). A
                // value such as "12.5" throws, the exception is caught, and the previous layout
                // params stay.
                if (!customChat.background_style.width.isNullOrEmpty() && !customChat.background_style.height.isNullOrEmpty()) {
                    try {
                        val width = Integer.parseInt(customChat.background_style.width)
                        val height = Integer.parseInt(customChat.background_style.height)
                        // These new params replace the old ones. They pin the image to all four
                        // edges of custom_chat_layout, and the MATCH_CONSTRAINT sizes are then
                        // overwritten with fixed pixel sizes.
                        val layoutParams = ConstraintLayout.LayoutParams(
                            ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                            ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
                        )
                        layoutParams.bottomToBottom = R.id.custom_chat_layout
                        layoutParams.topToTop = R.id.custom_chat_layout
                        layoutParams.leftToLeft = R.id.custom_chat_layout
                        layoutParams.rightToRight = R.id.custom_chat_layout
                        layoutParams.width = DisplayUtils.dip2px(width)
                        layoutParams.height = DisplayUtils.dip2px(height)
                        backgroundImage?.setLayoutParams(layoutParams)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    private fun bindCloseButton(customChat: ChatCustomChat) {
        // The close button appears only for chats marked manual_closeable.
        closeButton?.visibility = if (customChat.manual_closeable) VISIBLE else GONE
    }

    private fun bindPic(customChat: ChatCustomChat?, isNew369: Boolean) {
        customChat ?: return
        // An empty pic hides both picture views. Otherwise isNew369 picks the two-line picture
        // view or the standard one, and only that view is shown.
        if (TextUtils.isEmpty(customChat.pic)) {
            picImage?.visibility = GONE
            pic369Image?.visibility = GONE
        } else {
            if (isNew369) {
                pic369Image?.visibility = VISIBLE
                picImage?.visibility = GONE
                pic369Image?.let {
                    GlideImageLoader.getInstance().loadImage(
                        customChat.pic,
                        it
                    )
                }
            } else {
                picImage?.visibility = VISIBLE
                pic369Image?.visibility = GONE
                picImage?.let {
                    GlideImageLoader.getInstance().loadImage(
                        customChat.pic,
                        it
                    )
                }
            }
        }
    }

    private fun bindTextStyle(customChat: ChatCustomChat?) {
        // A chat without text_style returns before any text or visibility changes, so text from an
        // earlier bind stays on screen.
        customChat ?: return
        val textStyle = customChat.text_style ?: return
        val type = customChat.type
        applyFontSize(type, contentText, textStyle)
        // White is passed as the fallback when common_color does not parse.
        val commonColor = StringUtilsLite.parseColor(textStyle.common_color, Color.WHITE)
        contentText?.setTextColor(commonColor)
        // The single-line path shows contentText and hides the two-line views.
        contentText?.visibility = VISIBLE
        contentView?.visibility = GONE
        descText?.visibility = GONE
        textStyle.special_color?.let { specialColors ->
            applySpecialColors(textStyle.content, contentText, specialColors, commonColor)
        } ?: {
            setTextSafely(contentText, textStyle.content)
        }()
    }

    /**
     * Shows contentView and descText and hides contentText. Both views get the same font size and
     * common color, and the special colors are applied to content and desc separately.
     */
    private fun bindTextStyle369(type: Int, textStyle: ChatCustomChat.TextStyle) {
        contentView?.visibility = VISIBLE
        descText?.visibility = VISIBLE
        contentText?.visibility = GONE
        applyFontSize(type, contentView, textStyle)
        applyFontSize(type, descText, textStyle)
        val commonColor = StringUtilsLite.parseColor(textStyle.common_color, Color.WHITE)
        contentView?.setTextColor(commonColor)
        descText?.setTextColor(commonColor)
        textStyle.special_color?.let { specialColors ->
            applySpecialColors(textStyle.content, contentView, specialColors, commonColor)
            applySpecialColors(textStyle.desc, descText, specialColors, commonColor)
        } ?: {
            setTextSafely(contentView, textStyle.content)
            setTextSafely(descText, textStyle.desc)
        }()
    }

    /**
     * Assigns the text, and a null view is simply skipped.
     */
    private fun setTextSafely(textView: TextView?, text: String) {
        textView?.text = text
    }

    private fun applyFontSize(type: Int, textView: TextView?, textStyle: ChatCustomChat.TextStyle) {
        // The font size is applied only when type is 268 and font is non-empty. It is parsed as
        // whole dp, so "14" sets 14 dp. A value that does not parse is caught and leaves the
        // current size.
        if (type == 268 && !textStyle.font.isNullOrEmpty()) {
            try {
                val size = Integer.parseInt(textStyle.font)
                textView?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size.toFloat())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun applySpecialColors(
        text: String,
        textView: TextView?,
        textColors: List<ChatCustomChat.TextColor>,
        commonColor: Int
    ) {
        // Only the first match of each word is colored. For the text "Win 100 coins" and the word
        // "100", indexOf gives 4, so the span covers 4 to 7. Words not found in the text are
        // skipped.
        val spannableString = SpannableString(text)
        for (i in textColors.indices) {
            val textColor = textColors[i]
            val word = textColor.word
            val index = text.indexOf(word)
            if (index != -1) {
                // A color that fails to parse falls back to commonColor.
                val color = StringUtilsLite.parseColor(textColor.color, commonColor)
                spannableString.setSpan(
                    ForegroundColorSpan(color),
                    index,
                    index + word.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }
        textView?.text = spannableString
    }

    /**
     * Returns the same value as the chat property.
     */
    fun getCustomChat(): ChatCustomChat? {
        return customChat
    }

    fun hide() {
        this.visibility = GONE
    }

    /**
     * Each step sets its own visibility or size from the new chat, except where an early return
     * leaves the previous state. dotMap is reported on every call, so binding the same chat twice
     * reports it twice.
     */
    fun bind(customChat: ChatCustomChat, isNew369: Boolean) {
        bindCloseButton(customChat)
        bindBackground(customChat)
        bindPic(customChat, isNew369)
        bindArrow(customChat, arrowImage)
        if (isNew369) {
            bindTextStyle369(customChat.type, customChat.text_style)
        } else {
            bindTextStyle(customChat)
        }
        customChat.dotMap?.let {
            if (it.isNotEmpty()) {
                FinderEventsManager.reportDot(it)
            }
        }
    }

    fun setCustomChat(customChat: ChatCustomChat) {
        this.customChat = customChat
        // This is true only when text_style exists and desc is non-empty; otherwise the
        // single-line path is used.
        val isNew369 = customChat.text_style?.let { textStyle ->
            if (!textStyle.desc.isNullOrEmpty()) {
                true
            } else {
                false
            }
        } ?: false
        bind(customChat, isNew369)
    }

    /**
     * The listener is only stored here.
     */
    fun setOnItemCommentClickListener(listener: ChatManager.OnItemCommentClickListener?) {
        this.commentClickListener = listener
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.custom_chat_layout -> {
                handleClickGoto()
            }

            R.id.custom_chat_close -> {
                // The close button hides the banner only when timeout_action is exactly "close". A
                // missing stick or any other value leaves the banner visible.
                if (customChat?.stick?.timeout_action == "close") {
                    hide()
                }
            }
        }
    }

    /**
     * Only visibility changes here, so content must already be bound through setCustomChat.
     */
    fun show() {
        this@CustomChat369View.visibility = VISIBLE
    }
}
