package com.bralefen.profile.me

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.bralefen.bean.AuchorBean
import com.bralefen.views.GoldBorderRoundedView

/**
 * The head of the me page: the user's avatar, name, id and signature, with the follow and chat
 * buttons that a visitor's page offers (the me page hides both).
 */
class PersonalHeaderInfoViewMe @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val avatarView = GoldBorderRoundedView(context)
    private val nameView = TextView(context).apply { textSize = 18f }
    private val idView = TextView(context).apply { textSize = 12f }
    private val signatureView = TextView(context).apply { textSize = 12f }
    private val followView = TextView(context).apply { text = "关注" }
    private val chatView = TextView(context).apply { text = "私信" }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val size = (64 * resources.displayMetrics.density).toInt()
        addView(avatarView, LayoutParams(size, size))
        val texts = LinearLayout(context)
        texts.orientation = VERTICAL
        texts.addView(nameView)
        texts.addView(idView)
        texts.addView(signatureView)
        addView(texts, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(followView)
        addView(chatView)
    }

    fun setShowFollow(show: Boolean) {
        followView.visibility = if (show) VISIBLE else GONE
    }

    fun setShowChat(show: Boolean) {
        chatView.visibility = if (show) VISIBLE else GONE
    }

    /** Shows [author]; null clears the head. */
    fun setAuthor(author: AuchorBean?) {
        avatarView.setData(author, null, 0, 0)
        nameView.text = author?.nickname ?: ""
        idView.text = if (author == null) "" else "ID: " + author.getDisplayUidOrUid()
        signatureView.text = author?.signature ?: ""
        signatureView.visibility = if (TextUtils.isEmpty(author?.signature)) GONE else VISIBLE
    }
}
