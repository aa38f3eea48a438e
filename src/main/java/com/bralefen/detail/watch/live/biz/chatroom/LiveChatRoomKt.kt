/*
 * Builds the sorted parameter map sent when joining a live room from a request id, feed fields,
 * settings, the entry source string and a trans type. A feed marked as a flow card returns first,
 * then a non-empty feed fromWhere. Only after both does the from string get mapped to a join_from
 * label. The map is null when neither fromWhere nor from is non-empty. When the source is a
 * live-window one or the feed asks for it, fromWhere is cleared after use, so a later build for
 * the same feed falls back to from.
 */
@file:JvmName("LiveChatRoomKt")

package com.bralefen.detail.watch.live.biz.chatroom

import android.text.TextUtils
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.detail.WatchJoinFromMap
import java.util.TreeMap

/**
 * Null gives false.
 */
fun isLiveWindowSource(from: String?): Boolean {
    return from?.startsWith("live_window_") == true
}

/**
 * Decides whether the feed's fromWhere is used for only one build.
 */
fun shouldClearFrom(
    liveFeed: LiveFeed?,
    from: String?
): Boolean {
    return isLiveWindowSource(from) || (liveFeed?.clearFromAfterUse == true)
}

/**
 * With a null feed and an empty from, the result is null, and any request_id or settings already
 * put are dropped.
 */
fun buildJoinParams(
    requesstId: String?,
    mLiveFeed: LiveFeed?,
    settings: String?,
    from: String,
    transType: String?,
    pushFrom: String? = null,
    firstSource: String? = null
): TreeMap<String, String>? {
    val map = TreeMap<String, String>()

    if (requesstId != null) {
        map["request_id"] = requesstId
    }
    mLiveFeed?.run {
        if (!TextUtils.isEmpty(arType)) {
            map["ar_type"] = arType
        }

        // tjdot is always written when a feed is present, as an empty string if missing.
        var tjdot = this.tjdot
        if (TextUtils.isEmpty(tjdot)) {
            tjdot = ""
        }
        map["tjdot"] = tjdot.orEmpty()
    }
    // An automatic invite of type 1 replaces any settings argument with "autoinvite".
    if (mLiveFeed != null && mLiveFeed.isFromInvite && mLiveFeed.inviteType == 1) {
        map["settings"] = "autoinvite"
    } else if (!TextUtils.isEmpty(settings)) {
        map["settings"] = settings ?: ""
    }
    // A flow card gets new_join_from but no join_from. It also skips the fromWhere, source
    // mapping, notification and distance steps.
    if (mLiveFeed?.is_flow_card.equals("Y", true) == true) {
        map["new_join_from"] = "is_flow_card"
        if (!TextUtils.isEmpty(from)) {
            map["from"] = from
        }
        putTransType(map, transType)
        return map
    }

    if (!TextUtils.isEmpty(mLiveFeed?.fromWhere)) {
        mLiveFeed?.let {
            map["join_from"] = it.fromWhere
            map["new_join_from"] = it.fromWhere
            if (!TextUtils.isEmpty(from)) {
                map["from"] = from
            }
            putTransType(map, transType)
            if (shouldClearFrom(it, from)) {
                it.fromWhere = ""
            }
            return map
        }
    } else if (!TextUtils.isEmpty(from)) {
        if (isTrendsSource(from)) {
            map["join_from"] = "trends"
            map["new_join_from"] = "trends"
        } else if (isExploreNearby(from)) {
            map["join_from"] = "discovery"
            map["new_join_from"] = "discovery"
        } else if (isNearbyLike(from)) {
            map["join_from"] = "nearby_like"
            map["new_join_from"] = "nearby_like"
        } else if (TextUtils.equals(from, "NEWER_WELFARE")) {
            map["join_from"] = "newwelfare"
            map["new_join_from"] = "newwelfare"
        } else if (TextUtils.equals(from, "SMALL_VIDEO")) {
            map["join_from"] = "smallvideo"
            map["new_join_from"] = "smallvideo"
        } else if (from.startsWith("squarechannel_") && from.length > 14) {
            map["join_from"] = from
            map["new_join_from"] = from
        } else if (TextUtils.equals("video_guide", from)) {
            map["join_from"] = from
            map["new_join_from"] = from
        } else if (TextUtils.equals("join_from_welcome_video_start", from)) {
            map["join_from"] = from
            map["new_join_from"] = from
        } else if (TextUtils.equals(from, "FOCUSES_PROOM")) {
            map["join_from"] = from
            map["new_join_from"] = from
            //周星
        } else if (TextUtils.equals(from, "week_star")) {
            map["join_from"] = from
            map["new_join_from"] = from
        } else if (from.startsWith("cpa")) {
            map["join_from"] = from
            map["new_join_from"] = from
        } else if (from.startsWith("newuser")) {
            map["join_from"] = from
            map["new_join_from"] = from
        } else if (TextUtils.equals("channel_newuser", from)) {
            map["join_from"] = from
            map["new_join_from"] = from
        } else {
            // An unlisted source with no entry in WatchJoinFromMap leaves join_from absent, but
            // from is still set below.
            WatchJoinFromMap.getJoinFromMap()[from]?.let {
                map["join_from"] = it
                map["new_join_from"] = it
            }
        }

        // Runs after the mapping chain and replaces whatever label it chose. It fires when
        // pushFrom is non-empty or either first-source label matches.
        if (
            !TextUtils.isEmpty(pushFrom) ||
            TextUtils.equals(firstSource, "进房引导弹窗") ||
            mLiveFeed?.firstSource?.let { TextUtils.equals(it, "横幅通知-开播提醒") } == true
        ) {
            map["join_from"] = "通知"
            map["new_join_from"] = "通知"
        }

        // A distance of 0.0 is left out; 1.5 becomes "1.5".
        mLiveFeed?.distance?.let {
            if (it != 0.0) {
                map["distance"] = "" + it
            }
        }
        map["from"] = from
        putTransType(map, transType)
        return map
    }
    return null
}

private fun putTransType(treeMap: TreeMap<String, String>, mTransType: String?) {
    // A null or empty trans type leaves the key absent.
    if (!TextUtils.isEmpty(mTransType)) {
        treeMap["trans_type"] = mTransType ?: ""
    }
}

private fun isExploreNearby(from: String?): Boolean {
    // The inner return exits the function directly; ?: false only covers a null from.
    return from?.let { from ->
        return TextUtils.equals(from, "EXPLORE_LOCAL_NEARBY")
                || TextUtils.equals(from, "EXPLORE_LOCAL_NEARBY_NEW")
                || TextUtils.equals(from, "EXPLORE_LOCAL_NEARBY_HOT")
    } ?: false
}

private fun isNearbyLike(from: String?): Boolean {
    return from?.let { from ->
        TextUtils.equals(from, "EXPLORE_LOCAL_NEARBY_LIKE")
    } ?: false
}

private fun isTrendsSource(from: String?): Boolean {
    return from?.let { from ->
        TextUtils.equals(from, "NEARBY_DYNAMICS")
                || TextUtils.equals(from, "home_me")
                || TextUtils.equals(from, "HOT_DYNAMIC")
                || TextUtils.equals(from, "FOLLOW_DYNAMIC")
                || TextUtils.equals(from, "topic")
                || TextUtils.equals(from, "DYNAMIC_DETAIL")
    } ?: false
}
