/*
 * Shows a verification badge (icon and text) for an anchor in the chat card's tag row. The
 * constructor inflates the layout and caches the child views, and bind fills them from the bean,
 * reporting whether anything is visible so the caller can skip adding an empty badge.
 */
package com.bralefen.newimchat.main.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.compose.runtime.internal.StabilityInferred
import com.engine.glide.GlideImageLoader
import com.bralefen.R
import com.bralefen.bean.AuchorBean

@StabilityInferred(parameters = 0)
class MsgChatCardVerifyItemView : RelativeLayout {
    private var verifyLayout: RelativeLayout? = null
    private var verifyIcon: ImageView? = null
    private var verifyText: TextView? = null
    constructor(context: Context?) : this(context, null)
    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        LayoutInflater.from(context).inflate(R.layout.msg_chat_card_verify_item, this, true)
        verifyLayout = findViewById(R.id.msg_chat_card_verify_layout)
        verifyIcon = findViewById(R.id.msg_chat_card_verify_icon)
        verifyText = findViewById(R.id.msg_chat_card_verify_text)
    }

    /**
     * Returns true if either the icon URL or the text is non-empty; null and empty both count as
     * empty. For example, an empty icon with text set hides the icon, shows the text and returns
     * true. Each call only hides the empty parts and never sets a part back to visible.
     */
    fun bind(anchor:AuchorBean) : Boolean {
        var isShow = false

        if (!TextUtils.isEmpty(anchor.make_friend_verify_icon)) {
            verifyIcon?.apply { GlideImageLoader.getInstance().loadImage(anchor.make_friend_verify_icon, this) }
            isShow = true
        }else {
            verifyIcon?.visibility = View.GONE
        }

        if (!TextUtils.isEmpty(anchor.make_friend_verify_text)) {
            verifyText?.text = anchor.make_friend_verify_text
            isShow = true
        }else {
            verifyText?.visibility = View.GONE
        }

        return isShow
    }
}
