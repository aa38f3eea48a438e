/*
 * Models rows of the recruitment list as a sealed type with one variant holding display strings,
 * member counts, a club id and an apply state that the view holder reads as 0 for apply and 1 for
 * joined.
 */
package com.bralefen.knightgroup.fragment.recruit

sealed class SealedGroupRecruit {
    data class GroupRecruitItem(
        val icon: String,
        val level: LevelRelated,
        val applyRequirement: String,
        val declaration: String,
        val memberCount: MemberCount,
        val applyState: Int,
        val clubId: Int,
    ) : SealedGroupRecruit() {
        data class LevelRelated(
            val clubName: String,
            val levelIcon: String,
            val levelIconColor: String
        )

        data class MemberCount(
            val clubMembers: Int,
            val clubMembersTotal: Int
        )
    }
}
