/*
 * Renders one tile of a chat card's feed strip and can send an invite request. bind stores the
 * invitee uid and picks one of two modes from info.isInviteItem. An invite tile shows a fixed
 * drawable and calls sendInvite on click. Any other tile shows the feed image with rounded corners
 * and takes no clicks. sendInvite posts the stored uid asynchronously and reports the result in a
 * toast.
 */
package com.bralefen.newimchat.main.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.engine.glide.GlideImageLoader
import com.bralefen.R
import com.bralefen.imchat.bean.MsgChatCardFeedInfo
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.HttpRequest
import com.bralefen.network.Request.JsonRequest
import com.bralefen.network.Request.JsonRequestListener
import com.bralefen.resources.utils.Resource
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.ToastUtils
import org.json.JSONObject

class MsgChatCardDynamicItemView : RelativeLayout {
    constructor(context: Context?) : this(context, null)
    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        LayoutInflater.from(context).inflate(R.layout.msg_chat_card_dynamic_item, this, true)
        imageView = findViewById(R.id.iv_dynamic_cover)
    }

    /**
     * Assigned in the three-argument constructor, which every other constructor delegates to.
     */
    private val imageView: ImageView?
    private var inviteeUid: String? = null
    private var isInvited: Boolean = false

    /**
     * 覆盖默认的尺寸
     */
    fun resize(size: Float = 54f, margin: Float = 10f) =
        also {
            layoutParams = LinearLayout.LayoutParams(DisplayUtils.dip2px(size), DisplayUtils.dip2px(size)).apply {
                leftMargin = DisplayUtils.dip2px(margin)
            }
        }

    fun bind(inviteeUid: String?, info: MsgChatCardFeedInfo) {
        this.inviteeUid = inviteeUid
        this.isInvited = info.isInviteItem

        // Copied to a local because inside run, this refers to the ImageView.
        val invited = this.isInvited
        imageView?.run {
            if (invited) {
                setImageResource(R.drawable.ic_chat_card_invite_dynamic)
                this@MsgChatCardDynamicItemView.setOnClickListener {
                    sendInvite()
                }
            } else {
                // View.setOnClickListener marks the view clickable even when given null, so
                // isClickable is reset afterwards. Without that, a recycled invite tile would
                // still swallow touches.
                this@MsgChatCardDynamicItemView.setOnClickListener(null)
                this@MsgChatCardDynamicItemView.isClickable = false
                // Uses 8dp on all four corners; the two trailing -1 arguments are passed through
                // as given.
                GlideImageLoader.getInstance().loadRoundedCorners(
                    info.imageUrl,
                    this,
                    Resource.dp2pxFloat(8f),
                    Resource.dp2pxFloat(8f),
                    Resource.dp2pxFloat(8f),
                    Resource.dp2pxFloat(8f),
                    -1,
                    -1
                )
            }
        }
    }

    /**
     * Does nothing when bind has not run or gave a null or empty uid. Each call sends one request,
     * and repeated taps send repeated invites.
     */
    fun sendInvite() {
        val uid = inviteeUid
        if (TextUtils.isEmpty(uid)) {
            return
        }
        val requestListener = object : JsonRequestListener {
            override fun onFailure(e: HttpError?, errno: Int, msg: String?, json: JSONObject?) {
                // Failures with no server message show no toast at all.
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtils.showToast(context, msg)
                }
            }

            override fun onResponse(data: JSONObject) {
                ToastUtils.showToast(context, "已成功邀请Ta发布更多动态")
            }
        }
        // 1: POST
        val httpRequest: HttpRequest<JSONObject> = JsonRequest(
            1,
            HttpConstant.ChatMsg.INVITE_PUBLISH_FEED,
            requestListener
        )
        // Reads the property, not the local uid, so a bind that lands between the check and this
        // line changes the posted value.
        httpRequest.addPostParameter("invitee_uid", inviteeUid)
        HttpClient.executeAsync(httpRequest)
    }
}
