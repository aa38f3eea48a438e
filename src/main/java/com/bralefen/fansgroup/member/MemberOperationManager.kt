/*
 * Works out which numeric operation codes the current user may apply to a given member, from each
 * side's role as anchor, leader or vip. Nobody may act on themselves or on the anchor. The anchor
 * always gets a non-empty list, vip viewers may act only on non-vip members, and a leader with the
 * recharge reminder set also gets code 5.
 */
package com.bralefen.fansgroup.member

class MemberOperationManager {

    companion object {
        fun getOperationTypes(
                anchorId: String,
                myId: String?,
                memberId: String,
                leaderId: String?,
                shouldRemindRecharge: Boolean,
                amIVip: Boolean,
                memberIsVip: Boolean,
        ): List<Int> {
            // 主播
            val isMeAnchor = myId == anchorId
            // 是团长
            val isMemberLeader = leaderId == memberId
            // 我是团长
            val isMeLeader = leaderId != null && leaderId == myId
            // 是自已
            val isMeMember = myId == memberId
            // 主播
            val isMemberAnchor = anchorId == memberId

            // The anchor and the leader count as vip on both sides. isMeLeader needs a non-null
            // leaderId, so a null myId with no leader is never taken for the leader.
            val isMeVip = isMeLeader || amIVip || isMeAnchor

            val vipMember = isMemberLeader || memberIsVip || isMemberAnchor


            // 不可以操作
            if (isMeMember || isMemberAnchor) {
                // Returned whatever other roles hold, so none of the branches below ever sees the
                // viewer or the anchor as the member.
                return emptyList()
            }

            val meLeader = isMeLeader && !isMeMember && shouldRemindRecharge

            return when {
                // 主播权限最大
                isMeAnchor -> {
                    // Example: the anchor viewing the leader gets [3, 2], or [5, 3, 2] when
                    // shouldRemindRecharge is set; any other member gets [2, 1] or [5, 2, 1].
                    var operation = if (isMemberLeader) {
                        listOf(3, 2)
                    } else {
                        listOf(2, 1)
                    }
                    if (shouldRemindRecharge) {
                        operation = mutableListOf<Int>().apply {
                            add(5)
                            addAll(operation)
                        }
                    }
                    operation
                }
                // vip时可以操作普通成员
                isMeVip && !vipMember -> {
                    (mutableListOf(2) as List<Int>).let {
                        if (meLeader) {
                            it + 5
                        } else {
                            it
                        }
                    }

                }
                // Reached only when the member counts as vip, since meLeader implies the viewer is
                // vip; such a leader gets just [5].
                meLeader -> {
                    listOf(5)
                }
                // 上面情况都不符合时，不可以操作
                else -> {
                    emptyList()
                }
            }
        }

    }

}
