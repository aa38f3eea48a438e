package com.bralefen.giftnew

import androidx.compose.runtime.internal.StabilityInferred
import com.bralefen.pk.bean.MemberBean

/**
 * 多人PK口径的礼物接收者候选列表构建器。
 *
 * 从成员列表构建候选列表，口径为：
 * - 排除当前用户自己
 * - 过滤 user 为空的成员
 * - 按 pos 升序排列
 */
@StabilityInferred(parameters = 1)
object MultiPkRecipientResolver {

    /**
     * 从候选成员列表构建展示用接收者列表。
     *
     * @param candidates 全量成员列表（MemberBean）
     * @param h5MembersTitleObj H5 title 增强数据（uid → MemberTitleInfo）
     * @param followMap uid 到是否关注的映射
     * @param myUid 当前用户 uid（用于排除自己）
     * @return 按 pos 升序排序的 UI 展示列表
     */
    fun resolveRecipients(
        candidates: List<MemberBean>,
        h5MembersTitleObj: Map<String, MemberTitleInfo>,
        followMap: Map<String, Boolean>,
        myUid: String
    ): List<MultiPkRecipientDisplayItem> {
        // Members with no user or with the caller's own uid are dropped before mapping, so every
        // item has a user.
        return candidates
            .filter { it.uid != myUid && it.user != null }
            .map { member ->
                val titleInfo = h5MembersTitleObj[member.uid]
                // An H5 title pos overrides member.pos, e.g. member pos 3 with title pos 1 sorts
                // as 1; sortedBy keeps input order on ties.
                MultiPkRecipientDisplayItem(
                    uid = member.uid,
                    user = member.user,
                    pos = titleInfo?.pos ?: member.pos,
                    featureLevel = member.featureLevel,
                    title = titleInfo?.title,
                    liveId = member.live_id,
                    followed = followMap[member.uid]
                )
            }
            .sortedBy { it.pos }
    }
}
