/*
 * Turns the arguments an H5 page sends into an H5GiftPlatform, then into an
 * ExternalGiftPlatformConfig. parseH5GiftPlatform reads the top-level fields and hands the
 * giftMembers array to parseGiftMembers, while toExternalGiftPlatformConfig expands members
 * through toMemberTitleMap.
 */
@file:JvmName("H5GiftPlatformKt")

package com.bralefen.detail.watch.live.biz.h5.giftplatform

import com.engine.logfile.LogManager
import com.engine.utils.JSONUtils
import com.bralefen.giftnew.ExternalGiftPlatformConfig
import com.bralefen.giftnew.MemberTitleInfo
import com.bralefen.pk.bean.MemberBean
import org.json.JSONArray
import org.json.JSONObject

fun H5GiftPlatform.toMemberTitleMap(): Map<String, MemberTitleInfo> {
    // Without members the title map is empty; otherwise each key maps to its JSON object parsed as
    // MemberTitleInfo.
    val members = this.members ?: return emptyMap()
    val titles = members.keys()?.asSequence()?.map {
        val json = members.optJSONObject(it)?.toString()
        it to JSONUtils.fromJson(MemberTitleInfo::class.java, json)
    }?.toMap() ?: emptyMap()

    return titles
}

// 将 H5GiftPlatform 转为 ExternalGiftPlatformConfig
fun H5GiftPlatform.toExternalGiftPlatformConfig(): ExternalGiftPlatformConfig = ExternalGiftPlatformConfig(
    platform,
    linkRoomGiftOpen ?: false,
    hasPkOrRewardExtra,
    reward_extra,
    toMemberTitleMap(),
    giftMembers,
    "H5",
    null
)

fun parseGiftMembers(jsonArray: JSONArray): List<MemberBean> {
    val members = mutableListOf<MemberBean>()
    // Any exception ends the loop, but members added before it are still returned; null results
    // from fromJson are skipped.
    try {
        (0..<jsonArray.length()).forEach {
            val jsonObj = jsonArray.optJSONObject(it)
            val memberBean = JSONUtils.fromJson(MemberBean::class.java, jsonObj.toString())
            memberBean?.let(members::add)
        }
    } catch (e: Exception) {
        LogManager.getInstance().error("H5GiftPlatform", e)
    }
    return members
}

fun parseH5GiftPlatform(argsObj: JSONObject?): H5GiftPlatform? {
    if (argsObj == null) return null

    val platform = argsObj.optInt("platform", -1)
    // A platform of -1, the default when the key is absent, forces linkRoomGiftOpen to false and
    // reward_extra to null.
    val linkRoomGiftOpen = if (platform != -1) argsObj.optBoolean("linkRoomGiftOpen") else false
    val pkObj = argsObj.optJSONObject("pk")
    // Example: {"platform":2} gives reward_extra "", so hasPkOrRewardExtra is true, while {} gives
    // null and leaves that flag to pk alone.
    val rewardExtra = if (platform != -1) argsObj.optString("reward_extra", "") else null
    val membersObj = argsObj.optJSONObject("members")
    val giftMembers = argsObj.optJSONArray("giftMembers")?.let(::parseGiftMembers) ?: emptyList()

    return H5GiftPlatform(
        platform = platform,
        linkRoomGiftOpen = linkRoomGiftOpen,
        pk = pkObj,
        reward_extra = rewardExtra,
        members = membersObj,
        giftMembers = giftMembers
    )
}
