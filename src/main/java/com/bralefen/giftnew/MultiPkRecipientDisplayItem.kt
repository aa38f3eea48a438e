package com.bralefen.giftnew

import androidx.annotation.Keep
import androidx.compose.runtime.internal.StabilityInferred
import com.bralefen.bean.AuchorBean

/**
 * 多人PK口径的接收者展示模型（UI 层使用）。
 *
 * @property uid 用户 uid
 * @property user 原始用户信息（AuchorBean）
 * @property pos 位置
 * @property featureLevel 等级
 * @property title 头衔（来自 h5MembersTitleObj，展示用）
 * @property liveId 用户所在直播间 ID
 * @property followed 是否已关注（未获取到则为 null）
 */
@Keep
@StabilityInferred(parameters = 0)
data class MultiPkRecipientDisplayItem(
    val uid: String,
    val user: AuchorBean,
    val pos: Int,
    val featureLevel: Int,
    val title: String?,
    val liveId: String?,
    val followed: Boolean?
)
