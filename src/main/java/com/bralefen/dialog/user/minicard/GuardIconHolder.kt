/*
 * Builds a tappable guard avatar item and fetches a user's top gift-rank entry, whose type is what
 * the item builder takes. createGuardIconView inflates item_guard_icon, loads the entry's user
 * avatar and hands the same bean back through onClick. fetchRankGiftItem turns a callback-based
 * secured POST into a suspend call that yields the first rank entry, or null on failure.
 */
package com.bralefen.dialog.user.minicard

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.engine.glide.GlideImageLoader
import com.engine.utils.EncryptBean
import com.bralefen.R
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.HttpUtils
import com.bralefen.network.Request.JsonRequestListener
import com.bralefen.network.Request.SecurityPostJsonRequest
import com.bralefen.ranklist.bean.RankGiftDataBean
import com.bralefen.ranklist.bean.RankGiftItemBean
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONObject

suspend fun createGuardIconView(parent: LinearLayout, rankGiftItemBean: RankGiftItemBean, onClick: (RankGiftItemBean) -> Unit): View {
    // Inflated with attachToRoot false, so the caller must add the returned view to parent itself.
    val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_guard_icon, parent, false)
    // The !! throws if the layout has no guard_avatar view.
    GlideImageLoader.getInstance().load(rankGiftItemBean.user.avatar, itemView.findViewById<ImageView>(R.id.guard_avatar)!!)

    itemView.setOnClickListener {
        onClick.invoke(rankGiftItemBean)
    }

    return itemView
}
/**
 * The coroutine body registers no cancellation handler, so cancelling the caller only stops it
 * from waiting and the request keeps running.
 */
suspend fun fetchRankGiftItem(uid: Int, myId: Int) = suspendCancellableCoroutine<RankGiftItemBean?> { continuation ->
    val httpTask = object : JsonRequestListener {
        override fun onFailure(e: HttpError?, errno: Int, msg: String?, jsonObject: JSONObject?) {
            // The isActive check stops a late callback from resuming a continuation that was
            // already cancelled or resumed.
            if (continuation.isActive) {
                continuation.resume(null)
            }
        }

        override fun onResponse(response: JSONObject?) {
            val bean = EncryptBean<RankGiftDataBean>().parseString(response, RankGiftDataBean::class.java)
            // Only the first rank entry is kept, so a missing or empty rank list resumes with
            // null, just as a failure does.
            val guardRankGiftList = bean?.rank?.firstOrNull()
            if (continuation.isActive) {
                continuation.resume(guardRankGiftList)
            }
        }
    }

    // The "f" flag goes in the URL query, while offset and the ids go in the secured POST body.
    val getUrl = HttpUtils.appendQueryParams(HttpConstant.RANK.GIFT_RANK, hashMapOf("f" to "android_new"))
    val httpRequest = SecurityPostJsonRequest(getUrl, httpTask)
    httpRequest.addSecurityPostParameter("offset", 0)
    // The uid argument is sent as feed_uid and myId as uid.
    httpRequest.addSecurityPostParameter("feed_uid", uid)
    httpRequest.addSecurityPostParameter("uid", myId)
    HttpClient.executeAsync(httpRequest)
}
