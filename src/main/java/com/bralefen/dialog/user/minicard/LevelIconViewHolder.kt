/*
 * Builds the mini-card's achievement, level and gift-wall views and fetches achievement-wall data.
 * Each create function inflates a layout, loads images through GlideImageLoader and fills its text
 * from a bean. createGiftWallView then passes its view to bindGiftWallCard, which wires the wish
 * click and starts a SwiperHelper animation that cycles through the wish items.
 * fetchAchievementWall wraps a JSON POST callback as a suspend call and yields null on failure or
 * when count is not positive, so callers can tell there is nothing to show. SwiperHelper's current
 * position is reset to 0 before each swipe starts.
 */
package com.bralefen.dialog.user.minicard

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.engine.glide.GlideImageLoader
import com.bralefen.GlobalFunctionsLite
import com.bralefen.R
import com.bralefen.bean.GiftWallMiniCardBean
import com.bralefen.dialog.user.MiniAchievementWallBean
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.Request.HttpParseBean
import com.bralefen.network.Request.JsonPostRequest
import com.bralefen.network.Request.JsonRequestListener
import com.bralefen.resources.utils.Resource
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.JumpUtils
import com.bralefen.utils.SwiperHelper
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONException
import org.json.JSONObject

/**
 * Returns the view unattached (attachToRoot false), so the caller adds it to parent; the title
 * string is chosen by isMe.
 */
suspend fun createAchievementWallIcon(isMe: Boolean, wallBean: MiniAchievementWallBean, parent: ViewGroup): View {
    val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_achievement_wall_icon, parent, false)
    GlideImageLoader.getInstance().load(wallBean.icon, itemView.findViewById<ImageView>(R.id.achievement_icon))
    itemView.findViewById<TextView>(R.id.achievement_title).setText(if (isMe) R.string.achievement_mine else R.string.achievement_other)
    itemView.findViewById<TextView>(R.id.achievement_count).run {
        typeface = GlobalFunctionsLite.getDigitTypeface()
        text = wallBean.count.toString()
    }
    return itemView
}

/**
 * num is always written, but showLevel false sets level_num to GONE so it takes no space; title
 * and number share the same color.
 */
fun createLevelIconView(title: String, color: Int, num: Int, bgUrl: String, parent: ViewGroup, showLevel: Boolean = true): View {
    val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_level_icon, parent, false)
    // The background's corner radius is 4dp converted to pixels.
    GlideImageLoader.getInstance().loadRoundImage(bgUrl, itemView.findViewById<ImageView>(R.id.level_bg), Resource.dpToPx(4))

    itemView.findViewById<TextView>(R.id.level_title).run {
        text = title
        setTextColor(color)
    }
    itemView.findViewById<TextView>(R.id.level_num).run {
        text = num.toString()
        typeface = GlobalFunctionsLite.getDigitTypeface()
        setTextColor(color)
        visibility = if (showLevel) View.VISIBLE else View.GONE
    }

    return itemView
}

/**
 * Returns null only when giftWall is null, so callers must handle a missing wall.
 */
fun createGiftWallView(giftWall: GiftWallMiniCardBean?, isForMe: Boolean, parent: ViewGroup): View? {
    if (giftWall == null) return null
    // Inflated with a null parent, so the layout root's layout_* attributes are not applied until
    // the caller adds the view to a container.
    val rlGiftWall = LayoutInflater.from(parent.context).inflate(R.layout.layout_gift_wall_mini_card, null) as ViewGroup

    val layoutFrom: String? = giftWall.mini_url
    // When mini_url is null or empty the icon is left unloaded.
    if (!layoutFrom.isNullOrEmpty()) {
        GlideImageLoader.getInstance().load(layoutFrom, rlGiftWall.findViewById<ImageView>(R.id.gift_wall_icon))
    }
    // A null light_num_str shows as empty text.
    val scoreStr = giftWall.light_num_str ?: ""

    val findViewById: TextView = rlGiftWall.findViewById<TextView>(R.id.gift_wall_light_num)
    findViewById.text = scoreStr
    bindGiftWallCard(rlGiftWall, isForMe, giftWall)

    return rlGiftWall
}

/**
 * A parsed bean is returned only when its count is above 0; count 0, a parse failure and a failed
 * request all resume with null.
 */
suspend fun fetchAchievementWall(requestUid: String) = suspendCancellableCoroutine<MiniAchievementWallBean?> { continuation ->
    val httpTask = object : JsonRequestListener {
        override fun onFailure(e: HttpError?, errno: Int, msg: String?, jsonObject: JSONObject?) {
            if (continuation.isActive) {
                continuation.resume(null)
            }
        }

        override fun onResponse(response: JSONObject?) {
            val bean: MiniAchievementWallBean? = HttpParseBean.parseBaseBean(response?.toString(), MiniAchievementWallBean::class.java)
            val result = if (bean != null && bean.count > 0) {
                bean
            } else {
                null
            }
            if (continuation.isActive) {
                continuation.resume(result)
            }
        }
    }

    val jsonObject = JSONObject()
    // A failed put prints the stack trace and the request still goes out, carrying whatever the
    // object holds.
    try {
        jsonObject.put("uid", requestUid)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
    HttpClient.executeAsync(JsonPostRequest(HttpConstant.AchievementWall.ACHIEVEMENT_WALL, httpTask, jsonObject.toString()))
}

private fun bindGiftWallCard(rlGiftWall: ViewGroup, isForMe: Boolean, giftWall: GiftWallMiniCardBean) {
    // The container is optional (safe call); isForMe picks the full or half wish page, which opens
    // in landscape when the display is landscape.
    rlGiftWall.findViewById<View>(R.id.gift_wish_container)?.setOnClickListener {
        if (isForMe) {
            JumpUtils.H5Inner.url(giftWall.gift_wish_jump_url_full).landscape(DisplayUtils.isLandscape()).jump(rlGiftWall.context)
        } else {
            JumpUtils.H5Inner.url(giftWall.gift_wish_jump_url_half).landscape(DisplayUtils.isLandscape()).jump(rlGiftWall.context)
        }
    }

    val giftIconView = rlGiftWall.findViewById<ImageView>(R.id.gift_wish_icon)
    val giftNameView: TextView? = rlGiftWall.findViewById(R.id.gift_wish_name)
    val giftNumView: TextView? = rlGiftWall.findViewById(R.id.gift_wish_num)
    // With a null or empty wish list, no swipe starts and the wish views keep their layout
    // defaults.
    if (!giftWall.gift_wish_list.isNullOrEmpty()) {
        // Resetting to 0 makes the cycle start from the first wish item.
        SwiperHelper.setCurrentPosition(0)
        // The animation runs on the card's first two children, so the layout must keep the swiped
        // views in those positions.
        SwiperHelper.startSwipe(rlGiftWall.getChildAt(0), rlGiftWall.getChildAt(1), 1000L, 3000L, object : SwiperHelper.AnimationListener {
                    override fun onSwipe(pos: Int) {
                        // Refresh the wish card on every second swipe step, cycling through the list
                        if (pos % 2 == 0) {
                            // Odd positions are skipped. For example, with 3 items, pos 4 gives
                            // index (4/2)%3 = 2 and pos 6 wraps back to index 0.
                            val item = giftWall.gift_wish_list!![(pos / 2) % giftWall.gift_wish_list!!.size]
                            // A null entry leaves the previous item's icon and text on screen.
                            item?.run {
                                GlideImageLoader.getInstance().load(icon, giftIconView)
                                giftNameView?.text = if (TextUtils.isEmpty(name)) {
                                    ""
                                } else {
                                    name
                                }
                                // Shown as lit over total, for example 2/5.
                                giftNumView?.text = "${lightNum}/${totalNum}"
                            }
                        }
                    }
                })
    }
}
