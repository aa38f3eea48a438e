package com.bralefen.main.feed.linear

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.engine.glide.GlideImageLoader
import com.bralefen.bean.RecommendFollowFeed
import com.bralefen.bean.RecommendUser
import com.bralefen.utils.DisplayUtils

/**
 * The "people to follow" card of the feed lists: the card's name over a row of recommended users
 * (avatar and nickname). Tapping a user reports the user's uid with the card's rank of that user.
 */
class RecommendFollowView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {

    private var listener: Listener? = null
    private val titleView = TextView(context)
    private val usersView = LinearLayout(context)

    init {
        orientation = VERTICAL
        val padding = DisplayUtils.dip2px(8f)
        titleView.setPadding(padding, padding, padding, padding)
        addView(titleView)
        usersView.orientation = HORIZONTAL
        addView(usersView)
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    /** Shows or hides the row of recommended users; the card's name stays. */
    fun setShowRecommend(show: Boolean) {
        usersView.visibility = if (show) View.VISIBLE else View.GONE
    }

    fun bindFeed(feed: RecommendFollowFeed, position: Int) {
        titleView.text = feed.name ?: ""
        usersView.removeAllViews()
        feed.recommends?.forEach { user ->
            user ?: return@forEach
            val cell = userCell(user)
            usersView.addView(cell)
            listener?.onRecommendUserShow(user, cell, user.rankNum)
        }
    }

    private fun userCell(user: RecommendUser): View {
        val size = DisplayUtils.dip2px(56f)
        val cell = LinearLayout(context).apply { orientation = VERTICAL }
        val avatar = ImageView(context)
        cell.addView(avatar, LayoutParams(size, size))
        GlideImageLoader.getInstance().loadImage(user.avatar, avatar)
        cell.addView(TextView(context).apply { text = user.nickname ?: "" })
        cell.setOnClickListener { v -> listener?.onAvatarClick(user.uid, v, user.secondSource, user.rankNum) }
        return cell
    }

    interface Listener {
        fun onAvatarClick(uid: String?, v: View, secondSource: String?, exposurePosition: Int)

        fun onRecommendUserShow(user: RecommendUser, v: View, exposurePosition: Int)
    }
}
