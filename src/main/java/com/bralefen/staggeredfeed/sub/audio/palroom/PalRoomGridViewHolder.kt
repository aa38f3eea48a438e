/*
 * Renders one pal room card in a two-column staggered feed, sized from the screen width with a
 * fixed 1.1 width-to-height ratio. The host calls bind with each item, which records it as the
 * current feed, fills every sub-view and then reapplies the size. Image loads go through Glide,
 * and the title image callback checks the recorded feed so a recycled holder ignores late results.
 * applyViewType switches between a placeholder look and the normal card and can be called
 * separately from bind.
 */
package com.bralefen.staggeredfeed.sub.audio.palroom

import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ImageSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.engine.glide.GlideImageLoader
import com.engine.imageloader.FrescoImageLoader
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.bean.feed.PalRoomItemLiveFeed
import com.bralefen.feeds.R
import com.bralefen.main.feed.FeedViewHolder
import com.bralefen.resources.utils.Resource
import com.bralefen.utils.DisplayUtils
import com.qihoo.qchatkit.utils.Tools
import com.bralefen.basecomponent.R as BaseComponentR
import com.bralefen.staggeredfeed.R as StaggeredFeedR

class PalRoomGridViewHolder(view: View, private val listener: Listener) :
    FeedViewHolder(view) {
    companion object {

        val layoutResId = R.layout.item_pal_room_grid
    }

    /**
     * Receives taps on the whole card, with the clicked view, the position given to bind and the
     * bound item.
     */
    interface Listener {
        fun onItemClicked(view: View, position: Int, audio: LiveFeed)
    }

    /**
     * Last item passed to bind, or null before the first bind; the title image callback compares
     * against it.
     */
    val currentFeed
        get() = _currentFeed

    /**
     * Two columns share the screen width minus 29dp of gaps; e.g. a 1080px screen at density 3
     * gives (1080 - 60 - 27) / 2 = 496px, using integer division.
     */
    private val itemWidth = (DisplayUtils.getScreenWidth() - Resource.dpToPx(20) - Resource.dpToPx(9)) / 2

    private val socialBgView: ImageView = view.findViewById(R.id.social_bg)

    val titleView: TextView = view.findViewById(R.id.tv_title)

    private val verifyIconView: ImageView? = view.findViewById(R.id.iv_verify_icon)

    private val verifyTextView: TextView? = view.findViewById(R.id.tv_verify_text)

    private val cornerView: ImageView? = view.findViewById(R.id.iv_corner)

    private val verifyContainer: View? = view.findViewById(R.id.verify_container)

    private val topicContainer: View? = view.findViewById(R.id.topic_container)

    private val rbottomView: ImageView? = view.findViewById(R.id.iv_rbottom)

    private val topicIconView: ImageView? = view.findViewById(R.id.iv_topic_icon)

    private val topicTextView: TextView? = view.findViewById(R.id.tv_topic)

    private val badgeView: ImageView? = view.findViewById(R.id.iv_badge)

    val placeholderView: View? = view.findViewById(R.id.placeholder_view)

    private val descView: TextView = view.findViewById(R.id.tv_desc)

    private val watchingView: TextView = view.findViewById(R.id.tv_watching)

    /**
     * Original left padding of the watching text, captured once so each bind can restore it before
     * avatars widen it again.
     */
    private val watchingPaddingLeft = watchingView.paddingLeft

    private val avatarView1: ImageView = view.findViewById(R.id.iv_avatar1)

    private val avatarView2: ImageView = view.findViewById(R.id.iv_avatar2)

    private val avatarView3: ImageView = view.findViewById(R.id.iv_avatar3)

    init {
        // Sizes the item as soon as the holder is built, before any data arrives.
        applyItemSize()
    }

    /** The fixed item size, set on the item's own layout params when it has them. */
    private fun applyItemSize() {
        // Existing params are changed in place and reassigned; with none, new params are created.
        // Height is width / 1.1 truncated, so a 496px width gives 450px.
        itemView.layoutParams = itemView.layoutParams?.apply {
            width = itemWidth
            height = (itemWidth / 1.1f).toInt()
        } ?: ViewGroup.LayoutParams(
            itemWidth,
            (itemWidth / 1.1f).toInt()
        )
    }

    private var _currentFeed: LiveFeed? = null

    private fun bindViewWithData(bean: PalRoomItemLiveFeed, position: Int) {
        // 头像
        avatarView1?.visibility = View.GONE
        // All avatars start hidden on every bind; only those with a URL in avatar_group are shown
        // again below.
        avatarView2?.visibility = View.GONE
        avatarView3?.visibility = View.GONE
        // Resets the watching text's left padding so a card with fewer avatars doesn't keep a
        // wider inset from a previously bound item.
        watchingView.setPadding(
            watchingPaddingLeft, watchingView.paddingTop,
            watchingView.paddingRight, watchingView.paddingBottom
        )


        // 标题
        titleView.text = bean.title ?: ""
        if (bean.author != null) {
            // The verify row counts only when both its icon URL and its text are non-empty; either
            // one missing hides the whole row.
            val verifyExist =
                !(TextUtils.isEmpty(bean.author?.make_friend_verify_icon) || TextUtils.isEmpty(
                    bean.author?.make_friend_verify_text
                ))
            if (verifyExist) {
                verifyIconView?.let {
                    GlideImageLoader.getInstance()
                        .loadImage(bean.author?.make_friend_verify_icon, it)
                }
                verifyTextView?.text = bean.author?.make_friend_verify_text
            }
            verifyContainer?.visibility = if (verifyExist) View.VISIBLE else View.GONE
            // A visible verify row takes space, so the title gets one line and the description no
            // top padding; otherwise the title gets two lines and 7dp.
            titleView.setLines(if (verifyExist) 1 else 2)
            if (verifyExist) {
                descView.setPadding(0, Tools.dip2px(itemView.context, 0f), 0, 0)
            } else {
                descView.setPadding(0, Tools.dip2px(itemView.context, 7f), 0, 0)
            }
        } else {
            verifyContainer?.visibility = View.GONE
            titleView.setLines(2)
            descView.setPadding(0, Tools.dip2px(itemView.context, 7f), 0, 0)
        }

        val bussinessLevel3 = bean.feed?.feed?.business_level_3

        // Solo rooms always use a one-line title with 7dp description padding, overriding the
        // verify-based choice above.
        if (bussinessLevel3 == "solo") {
            titleView.setLines(1)
            descView.setPadding(0, Tools.dip2px(itemView.context, 7f), 0, 0)
        }

        // Cleared first so a recycled holder never shows the previous item's description.
        descView.text = ""
        val desc = bean.feed?.feed?.social_playing_desc
        // A non-empty playing description also forces a single title line; this is the last step
        // that decides the title's line count.
        if (desc != null && TextUtils.isEmpty(desc).not()) {
            descView.text = desc
            titleView.setLines(1)
            descView.setPadding(0, Tools.dip2px(descView.context, 7f), 0, 0)
        }

        // 角标
        cornerView?.let {
            if (TextUtils.isEmpty(bean.corner_small).not()) {
                GlideImageLoader.getInstance()
                    .loadImage(bean.corner_small, it)
            }
            // The corner image is shown only when corner_small is non-empty, and it is hidden
            // otherwise so stale images don't remain.
            cornerView.visibility = if (TextUtils.isEmpty(bean.corner_small)) View.GONE else View.VISIBLE
        }

        // 右下角图标
        rbottomView?.let {
            if (TextUtils.isEmpty(bean.rbottom_img).not()) {
                GlideImageLoader.getInstance()
                    .loadImage(bean.rbottom_img, it)
            }
            // The bottom-right image replaces the watching text: with an image the text turns
            // INVISIBLE and keeps its space, and without one the image view is GONE. This step
            // runs only when the layout has the view.
            watchingView.visibility =
                if (!TextUtils.isEmpty(bean.rbottom_img)) View.INVISIBLE else View.VISIBLE
            it.visibility = if (TextUtils.isEmpty(bean.rbottom_img)) View.GONE else View.VISIBLE
        }


        //专区角标
        topicContainer?.let {
            if (TextUtils.isEmpty(bean.topic).not()) {
                topicIconView?.let {
                    val iconRes = StaggeredFeedR.drawable.icon_pal_room_topic
                    GlideImageLoader.getInstance().loadImageRes(iconRes, it)
                }

                topicTextView?.let { it.text = bean.topic }
            }
            // An empty topic makes the container INVISIBLE rather than GONE, so the card layout
            // keeps its space.
            it.visibility = if (TextUtils.isEmpty(bean.topic)) View.INVISIBLE else View.VISIBLE
        }


        if (TextUtils.isEmpty(bean.title_img).not()) {
            val title = bean.title ?: ""

            // The four characters "[图片]" reserve the text range 0 to 4 that the image span
            // replaces once the image arrives; the title follows after a space.
            val text = SpannableString("[图片] $title")

            GlideImageLoader.getInstance().loadToTarget(
                bean.title_img,
                itemView.context,
                null,
                object : CustomTarget<Drawable>() {
                    override fun onLoadCleared(placeholder: Drawable?) {

                    }

                    override fun onResourceReady(
                        drawable: Drawable,
                        transition: Transition<in Drawable>?
                    ) {
                        // Identity check: if the holder has been rebound to another item, the late
                        // drawable is dropped instead of overwriting the new title.
                        if (_currentFeed !== bean) return
                        // Bounds must be set before the ImageSpan draws; the icon becomes 27dp by
                        // 20dp and is aligned to the text bottom.
                        drawable.setBounds(0, 0, DisplayUtils.dip2px(27f), DisplayUtils.dip2px(20f))
                        val span = ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM)
                        text.setSpan(span, 0, 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                        titleView.text = text
                    }
                })
        }

        // Stores the title image URL, or an empty string, on the title view right before the
        // Fresco loader gets the same view, URL and view id.
        titleView.tag = bean.title_img ?: ""


        FrescoImageLoader.getInstance().loadTextViewImage(titleView, bean.title_img ?: "", bean.title_img ?: "", titleView.id, "danmu")
        // With exactly one avatar the text shows the author's verified name; with zero, two or
        // more, it shows the watching count with a suffix.
        val verifiedName = if (bean.feed?.feed?.avatar_group?.size == 1) {
            bean.author.getVerifiedName()
        } else {
            "${bean.watching}人在线"
        }

        watchingView.text = verifiedName

        val bg = bean.feed?.feed?.social_bg

        bean.feed?.feed?.social_bg?.let {
            GlideImageLoader.getInstance().loadImage(it, socialBgView, null, -1, -1)
        }

        // Only the first three URLs get a view; later ones map to null and are skipped. Each shown
        // avatar sets a larger left padding on the watching text, so the highest index wins: 40dp,
        // 55dp or 75dp for one, two or three avatars.
        bean.feed?.feed?.avatar_group?.mapIndexedNotNull { index, url ->
            val view: ImageView? = when (index) {
                0 -> avatarView1.apply {
                    setWatchingPadding(40f)
                    visibility = View.VISIBLE
                }
                1 -> {
                    avatarView2.apply {
                        setWatchingPadding(55f)
                        visibility = View.VISIBLE
                    }
                }
                2 -> avatarView3.apply {
                    setWatchingPadding(75f)
                    visibility = View.VISIBLE
                }
                else -> null
            }
            view?.let {
                // The default avatar serves both as the placeholder while loading and as the image
                // on failure.
                GlideImageLoader.getInstance().loadImageWithPlaceholder(
                    url,
                    it,
                    BaseComponentR.drawable.default_avatar,
                    BaseComponentR.drawable.default_avatar
                )
            }
        }
        // Re-registered on every bind so the click reports the current position and item, not
        // those of an earlier bind.
        itemView.setOnClickListener {
            listener.onItemClicked(
                it,
                position,
                bean
            )
        }
    }

    /**
     * Sets only the left padding of the watching text in dp, converted with the item's context,
     * and keeps its other sides.
     */
    fun setWatchingPadding(padding: Float) {
        itemView.run {
            watchingView.setPadding(
                Tools.dip2px(context, padding), watchingView.paddingTop,
                watchingView.paddingRight, watchingView.paddingBottom
            )
        }
    }

    fun bind(item: PalRoomItemLiveFeed, position: Int) {
        _currentFeed = item
        // The feed is recorded before binding so that callbacks started during binding compare
        // against this item.
        bindViewWithData(item, position)
        // Applied again after binding so the card keeps its fixed size even if the item's layout
        // params changed since construction.
        applyItemSize()
    }

    fun applyViewType(viewType: Int) {
        // 占位样式
        if (viewType == 20) {
            placeholderView?.visibility = View.VISIBLE
            socialBgView.visibility = View.GONE
            titleView.visibility = View.GONE
            watchingView.visibility = View.GONE
            avatarView1.visibility = View.GONE
            avatarView2.visibility = View.GONE
            avatarView3.visibility = View.GONE
            badgeView?.visibility = View.GONE
            cornerView?.visibility = View.GONE
            verifyContainer?.visibility = View.GONE
            descView?.text = ""
        } else {
            // The normal style shows the main views again but leaves avatar, verify and
            // description visibility as the last bind set them.
            placeholderView?.visibility = View.GONE
            socialBgView.visibility = View.VISIBLE
            titleView.visibility = View.VISIBLE
            watchingView.visibility = View.VISIBLE
            badgeView?.visibility = View.VISIBLE
            cornerView?.visibility = View.VISIBLE

        }
    }
}
