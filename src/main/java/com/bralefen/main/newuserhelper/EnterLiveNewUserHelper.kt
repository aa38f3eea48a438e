/*
 * Decides whether a new user pushed into the app should be taken straight into a live room or
 * shown a prompt, then fetches a promoted feed and acts on its first live entry. autoEnter checks
 * newUserBean against the feature switches and copies its tag, seat and source into shared fields.
 * requestFeeds reads those fields: it captures the tag when the request is sent, while seat and
 * newUserBean are read again when the response arrives. Seats 1 and 4 end in a snackbar prompt;
 * other seats store the feeds for paging and open the watch screen.
 */
package com.bralefen.main.newuserhelper

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.bean.feed.NewUserLiveData
import com.bralefen.detail.NewUserParams
import com.bralefen.detail.WatchesListLoadMoreManager
import com.bralefen.env.AppEnvLite
import com.bralefen.expansionwall.DeclareEditDialogManager
import com.bralefen.feeds.FeedConst
import com.bralefen.live.WatchesPagerManager
import com.bralefen.live.hard.HardLiveActivity
import com.bralefen.manager.PreferenceManagerLite
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelAdapterRequest
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.profile.me.KotlinHelper
import com.bralefen.push.bean.PushNewUserWatchLiveNewBean
import com.bralefen.snackbar.bar.SnackBarHelper
import com.bralefen.user.UserRemarkUtils
import com.bralefen.user.UserUtilsLite

object EnterLiveNewUserHelper {
    private val autoEnterPrefix = "auto_enter_live_"
    /**
     * Setting null also resets seat to -1. While a child-mode password exists, non-null values are
     * ignored and the previous value is kept.
     */
    var newUserBean: PushNewUserWatchLiveNewBean? = null
        set(value) {
            if (value == null) {
                field = null
                seat = -1
            }
            if (PreferenceManagerLite.hasChildModePassword()){
                return
            }
            field = value
        }
    var defaultTag = "tag_new_user_live"
        private set
    var currentTag = "tag_花椒台"
        private set
    var channel = "channel_newuser"
        private set
    /**
     * Holds -1 until autoEnter copies the bean's seat; the response handler branches on it.
     */
    var seat = -1
        private set
    private var feedOffset = 0

    fun getAutoEnterPrefix(): String {
        return autoEnterPrefix
    }

    /**
     * True if any one branch matches. For example, fullUser 2 with new-user live enabled enters
     * whatever autoWatch is, while fullUser 1 also needs autoWatch and the auto-watch switch.
     */
    private fun shouldEnter(data: PushNewUserWatchLiveNewBean) =
        (data.autoWatch && data.fullUser == 1 && FeedConst.isAutoWatchEnabled()) || (data.fullUser == 2 && FeedConst.isNewUserLiveEnabled()) ||
            (data.seat == 1 && FeedConst.isNewUserLiveEnabled()) || (data.seat == 4 && FeedConst.isNewUserLiveEnabled())

    fun autoEnter(context: Context?) {
        val data = newUserBean ?: return
        // A bean with an empty tag is never acted on, even if shouldEnter would pass.
        if ("" == data.tag) {
            return
        }
        if (shouldEnter(data)) {
            currentTag = data.tag
            seat = data.seat
            // channel keeps its earlier value when the bean has no source.
            if (!TextUtils.isEmpty(data.from)) {
                channel = data.from
            }
            requestFeeds(context)
        }
    }

    fun requestFeeds(context: Context?) {
        // Captured now, so a later autoEnter changing currentTag does not affect this response.
        val tag = currentTag
        tag dpLog "Start request feed/feedPopularize tag: $tag"
        val listener =
            object : ModelRequestListener<NewUserLiveData> {
                override fun onAsyncResponse(bean: NewUserLiveData?) {
                    // Every early return drops the response silently: no bean, a context that is
                    // not a live Activity, an empty feed list, or a first item that is not a
                    // LiveFeed.
                    bean ?: return
                    if (context == null) {
                        return
                    }
                    val activity = context as? Activity
                    if (activity == null || activity.isFinishing) {
                        return
                    }
                    val feeds = bean.feeds
                    if (feeds.size <= 0) {
                        return
                    }

                    val feed = feeds[0] as? LiveFeed
                    feed ?: return
                    // An unparsable offset falls back to 0; for example "30" gives 30 and "abc"
                    // gives 0.
                    val offset = bean.offset.toIntOrNull() ?: 0
                    val data =
                        NewUserUseCaseParams(
                            name = defaultTag,
                            tagApi = tag,
                            offset = offset
                        )
                    val param = NewUserParams(data, true)
                    // seats 1 and 4 show a dialog instead of entering the room directly
                    if (seat == 1 || seat == 4) {
                        // If newUserBean was cleared before the response arrived, nothing is
                        // shown, but the method still returns without entering a room.
                        val data = newUserBean
                        if (data != null) {
                            val dialogInfo = PushNewUserWatchLiveNewBean.DialogInfo()
                            // The "short_watch_pop_up" tag uses the feed's dedicated background;
                            // any other tag falls back to the feed image.
                            dialogInfo.short_watch_bg = if (TextUtils.equals(tag, "short_watch_pop_up")) (feed.short_watch_bg) else (feed.image)
                            dialogInfo.short_watch_desc = feed.short_watch_desc
                            dialogInfo.short_watch_label = feed.short_watch_label
                            dialogInfo.guid_bottom_image = feed.guid_bottom_image
                            dialogInfo.tag = tag
                            dialogInfo.isFloat = data.isFloat()
                            dialogInfo.uniqueId = data.mTraceid
                            dialogInfo.feed = feed
                            val auchorBean = feed.author
                            if (auchorBean != null) {
                                dialogInfo.headerUrl = auchorBean.avatar
                                val userName = auchorBean.getVerifiedName()
                                val remark = UserRemarkUtils.getRemark(auchorBean.uid)
                                // A mystery-online anchor always shows the verified name.
                                // Otherwise a non-empty local remark wins over the verified name.
                                when {
                                    auchorBean.isMysteryOnline() -> dialogInfo.userName = userName
                                    !TextUtils.isEmpty(remark) -> dialogInfo.userName = remark
                                    else -> dialogInfo.userName = userName
                                }
                            }
                            data.dialogInfo = dialogInfo
                            // Nothing is shown unless preparation succeeds. Seat 4 then uses the
                            // floating form, and seat 1 the regular one.
                            if (SnackBarHelper.getInstance().prepareNewUserLive(defaultTag,channel,data, param, bean.feeds)) {
                                if (data.seat == 4) {
                                    SnackBarHelper.getInstance().showNewUserLiveFloat(data)
                                } else {
                                    SnackBarHelper.getInstance().showNewUserLive(data)
                                }
                            }
                        }
                        return
                    }

                    // Both are keyed by defaultTag so the watch screen can find the parameters and
                    // the full list for paging.
                    WatchesListLoadMoreManager.putParams(defaultTag, param)
                    WatchesPagerManager.getInstance().putFeeds(defaultTag, feeds)
                    val autoEnterPrefix = autoEnterPrefix

                    // The per-user flag defaults to true and is cleared on first read. So only a
                    // user's first automatic entry passes true, and the flag is consumed even if
                    // the checks below then skip entering.
                    var enterAuto = PreferenceManagerLite.getBooleanPref("$autoEnterPrefix${UserUtilsLite.getUserId()}", true)
                    if (enterAuto) {
                        PreferenceManagerLite.putBooleanPref("$autoEnterPrefix${UserUtilsLite.getUserId()}", false)
                    }
                    // Does not open a room while one is already being watched or a hard-live
                    // screen is running.
                    if (AppEnvLite.isWatching() || HardLiveActivity.isRunning) {
                        return
                    }
                    if (DeclareEditDialogManager.hasForbiddenFragment()) {
                        return
                    }
                    val userBean = newUserBean
                    feed.fromWhere = userBean?.joinFrom
                    // Marks the source set on the line above to be cleared once it has been used.
                    feed.clearFromAfterUse = true
                    // Only the "short_watch" tag goes through the source-aware call with the
                    // current channel. Other tags always pass the literal "channel_newuser".
                    if (TextUtils.equals(tag, "short_watch")) {
                        feed.firstSource = "直接进房策略"
                        KotlinHelper.startWatchWithSource(
                            context,
                            "直接进房策略",
                            feed,
                            channel,
                            defaultTag,
                            -1,
                            null,
                            enterAuto
                        )
                    } else {
                        KotlinHelper.startWatch(
                            context,
                            feed,
                            "channel_newuser",
                            defaultTag,
                            -1,
                            null,
                            enterAuto
                        )
                    }
                }

                // All handling happens in onAsyncResponse.
                override fun onResponse(response: NewUserLiveData?) {
                }

                override fun onFailure(
                    e: HttpError,
                    errno: Int,
                    msg: String,
                    response: NewUserLiveData?
                ) {
                    // Failures are only logged; nothing is retried.
                    TAG dpLog "error: $e   msg : $msg"
                }
            }
        val request =
            ModelAdapterRequest<NewUserLiveData>(0, HttpConstant.FEED.FEED_POPULARIZE, listener)
        request.setParser(NewUserLiveData.NewUserLiveParser())
        // Asks for 30 items named by the captured tag, starting at feedOffset.
        request.addGetParameter("num", "30")
        request.addGetParameter("name", tag)
        request.addGetParameter("offset", feedOffset.toString())
        HttpClient.executeAsync(request)
    }
}
