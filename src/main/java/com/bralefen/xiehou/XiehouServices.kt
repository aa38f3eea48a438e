package com.bralefen.xiehou

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.nearby.xiehou.api.NearbyXiehouEntryService
import com.bralefen.nearby.xiehou.api.NearbyXiehouNavigationService
import com.bralefen.utils.ActivityJumpUtils
import com.bralefen.views.common.ViewError
import com.bralefen.views.common.ViewLoading
import com.bralefen.xiehou.manager.SwipeManager
import com.bralefen.xiehou.view.SwipeStack

/**
 * The meet card stack's entry, registered with NearbyXiehouServices by AppInitializer: createView
 * gives the stack's page (filter and like-list buttons on top, the cards, the tip, then dislike,
 * "直接降临" and like), which a SwipeManager loads and runs until the page leaves its window.
 * isRelated tells whether a room is the one last entered from the stack.
 */
object XiehouEntryService : NearbyXiehouEntryService {

    override fun createView(context: Context): View {
        val manager = SwipeManager(context)
        val page = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        val top = LinearLayout(context).apply { gravity = Gravity.END }
        val filter = ImageView(context).apply { setImageResource(android.R.drawable.ic_menu_sort_by_size) }
        val likeList = ImageView(context).apply { setImageResource(R.drawable.icon_like_list_new) }
        val badge = TextView(context).apply { visibility = View.GONE }
        top.addView(filter)
        top.addView(likeList)
        top.addView(badge)
        val cards = FrameLayout(context)
        val stack = SwipeStack(context)
        val loading = ViewLoading(context)
        val error = ViewError(context).apply { visibility = View.GONE }
        cards.addView(stack)
        cards.addView(loading)
        cards.addView(error)
        val tip = TextView(context).apply { visibility = View.GONE }
        val bottom = LinearLayout(context).apply { gravity = Gravity.CENTER }
        val dislike = ImageView(context).apply { setImageResource(android.R.drawable.ic_delete) }
        val direct = TextView(context)
        val like = ImageView(context).apply { setImageResource(android.R.drawable.btn_star_big_on) }
        bottom.addView(dislike)
        bottom.addView(direct)
        bottom.addView(like)
        page.addView(top)
        page.addView(cards, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        page.addView(tip)
        page.addView(bottom)
        manager.setContentView(bottom)
        manager.setSwipeStack(stack)
        manager.setLoadingView(loading)
        manager.setErrorView(error)
        manager.setTipView(tip)
        manager.setBadgeView(badge)
        manager.setLikeView(like)
        manager.setDislikeView(dislike)
        manager.setLikeListButton(likeList)
        manager.setFilterButton(filter)
        manager.setDirectButton(direct)
        manager.start()
        page.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) = manager.onResume()

            override fun onViewDetachedFromWindow(v: View) = manager.destroy()
        })
        return page
    }

    override fun isRelated(relateId: String?): Boolean =
        !relateId.isNullOrEmpty() && relateId == XiehouNavigationService.lastEntered
}

/**
 * Where the meet stack sends the user (registered with the entry): a card's live feed opens its
 * room through ActivityJumpUtils.jumpFocuse, with the stack's from/tag names.
 */
object XiehouNavigationService : NearbyXiehouNavigationService {

    @Volatile
    var lastEntered: String? = null
        private set

    override fun navigate(
        focusInfo: Any?,
        context: Context?,
        from: String?,
        tag: String?,
        tagPosition: Int,
        subTag: String?,
        transType: String?
    ) {
        val feed = focusInfo as? BaseFocusFeed ?: return
        if (context == null) return
        lastEntered = feed.relateid
        ActivityJumpUtils.jumpFocuse(feed, context, from, tag, tagPosition, subTag)
    }
}
