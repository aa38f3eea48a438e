/*
 * Builds exposure-tracking maps for home feed cards, banners and recommended users, and hands each
 * map to FinderEventsManager. LiveFeed and BannerItem each have an exposureIfNeed gate that checks
 * isAllowReport, calls reportExposure, then sends the event, while the plain exposure functions
 * send without any check. Live room and recommended-user events share the reportHomeRoomExposure
 * key set, and the recommended-user fields it lacks are filled with empty strings or zeros.
 */
package com.bralefen.bean

import com.engine.logfile.LogManagerLite
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.feeds.banner.BannerItem
import com.bralefen.finder.event.FinderEventsManager

/**
 * 上报首页推荐房间卡片的曝光
 */
fun LiveFeed.exposure() {
    // Delegates with an empty extras map, so only the card's own fields are reported.
    val otherMap = mutableMapOf<String, Any?>()
    exposure(otherMap)
}

fun LiveFeed.exposureIfNeed() {
    if (isAllowReport()) {
        reportExposure()
        exposure()
    }
}

/**
 * A missing first_source is only logged as an error; the event is still sent with the null or
 * empty value.
 */
fun LiveFeed.exposure(otherMap: MutableMap<String, Any?>) {
    val firstSource = firstSource
    if (firstSource.isNullOrEmpty()) {
        LogManagerLite.getInstance().error("finder", Exception("home_room_exposure first_source is null"))
    }
    val map = mutableMapOf<String, Any?>()

    map["anchor_id"] = authorId
    map["live_id"] = relateid
    map["voice_room_id"] = publicroom
    map["first_source"] = firstSource
    map["second_source"] = secondSource
    map["third_source"] = thirdSource
    map["rank_num"] = rankNum
    map["rank_num_insert"] = rankNumInsert
    map["traffic_type"] = trace
    map["live_channel"] = live_cate
    map["cover_url"] = image
    map["tjdot"] = tjdot
    map["business_level_1"] = business_level_1
    map["business_level_2"] = business_level_2
    map["business_level_3"] = business_level_3
    map["corner_id"] = corner_id
    // Booleans become 1 or 0; a null author counts as not followed.
    map["is_follow"] = if (author?.followed == true) 1 else 0
    map["is_collection"] = if (collected) 1 else 0
    map["corner_upper_half_id"] = corner_upper_half_id
    map["corner_left_id"] = corner_left_id
    // Extras are merged last, so a key in otherMap overrides the card's own value for that key.
    map.putAll(otherMap)
    FinderEventsManager.reportHomeRoomExposure(map)
}


fun BannerItem.exposureIfNeed(position: Int) {
    // reportExposure() is called before exposure, and neither runs unless isAllowReport() is true.
    if (isAllowReport()) {
        reportExposure()
        exposure(position)
    }
}

fun RecommendUser.exposure(businessLevel1: String = "") {
    val map = mutableMapOf<String, Any?>()
    map["anchor_id"] = uid
    map["live_id"] = liveid
    map["voice_room_id"] = ""
    map["first_source"] = firstSource
    map["second_source"] = secondSource
    map["third_source"] = ""
    map["rank_num"] = rankNum
    map["rank_num_insert"] = 0
    map["traffic_type"] = ""
    map["live_channel"] = ""
    map["cover_url"] = avatar
    map["business_level_1"] = businessLevel1
    map["business_level_2"] = ""
    map["business_level_3"] = ""
    map["corner_id"] = ""
    map["is_follow"] = 0
    map["is_collection"] = 0
    FinderEventsManager.reportHomeRoomExposure(map)

}

fun BannerItem.exposure(position: Int = 0) {
    val map = mutableMapOf<String, Any?>()
    map["banner_name"] = name
    // rank_num is one-based: the default position 0 reports 1.
    map["rank_num"] = position + 1
    map["img_url"] = image
    map["jump_link"] = target
    map["first_source"] = firstSource
    map["second_source"] = secondSource
    FinderEventsManager.reportBannerExposure(map)
}
