package com.bralefen.detail.watch.live.biz.h5.giftplatform

import com.bralefen.pk.bean.MemberBean
import org.json.JSONObject

/**
 * H5 传入的礼物平台配置，用于转换为 ExternalGiftPlatformConfig。
 * @param platform 平台标识，未传入时为 -1
 * @param linkRoomGiftOpen 连麦直播间礼物开关
 * @param pk pk 信息的 json
 * @param reward_extra 打赏附加信息
 * @param members 成员称号信息，key 为成员标识
 * @param giftMembers 可送礼对象
 */
data class H5GiftPlatform(
    val platform: Int?,
    val linkRoomGiftOpen: Boolean?,
    val pk: JSONObject?,
    val reward_extra: String?,
    val members: JSONObject?,
    val giftMembers: List<MemberBean>
) {
    /**
     * True for any non-null reward_extra, even an empty one, so every parsed platform other than
     * -1 sets it.
     */
    val hasPkOrRewardExtra: Boolean
        get() = pk != null || reward_extra != null
}
