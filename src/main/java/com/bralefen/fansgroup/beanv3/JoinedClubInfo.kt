package com.bralefen.fansgroup.beanv3

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * 用户已加入粉丝团详情
 */
@Parcelize
data class JoinedClubInfo(
    //作者uid
    val authorId: String?,
    //自动续费扣款状态
    val autoRenewStatus: Int,
    //粉丝团牌子
    val clubAvatar: String?,
    //粉丝团 id
    val clubId: String?,
    //徽章等级
    val clubLevel: Int?,
    val clubMember: Int?,
    //粉丝团名字
    val clubName: String?,
    //用户等级
    val level: Int,
    //用户等级积分
    val levelScore: Long,
    //有效截止时间
    val expireTime: String?,
    //签到天数
    val signDays: Long,
    //开播 id
    val liveId: String?,
    //下个等级的积分
    val targetLevelScore: Long,
    //用户升级等级积分差值
    val upgradeScoreGap: Long,
    //用户是否是 vip 用户
    val isVipUser: Boolean,
    //vip 用户名字
    val vipName: String?,
    //群id
    val groupId: String?,
    val groupStatus: String?,
    val status: Int
) : Parcelable
