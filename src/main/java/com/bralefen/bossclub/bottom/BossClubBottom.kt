package com.bralefen.bossclub.bottom

import com.bralefen.bossclub.label.BossClubLabelView
import com.bralefen.bossclub.privilege.mine.MinePrivilegeFragment

/**
 * The bottom bar of the club page for a member: the member's avatar, name and label, the score
 * still missing to the next level, and what the member's privilege page opens with.
 */
sealed class BossClubBottom {
    abstract val avatar: String
    abstract val nickname: String
    abstract val label: BossClubLabelView.BossClubLabel
    abstract val exp: Long
    abstract val privilegeArgs: MinePrivilegeFragment.MinePrivilegeArgs
}

/** An active member. */
data class ActiveBottom(
    override val avatar: String,
    override val nickname: String,
    override val label: BossClubLabelView.BossClubLabel,
    override val exp: Long,
    override val privilegeArgs: MinePrivilegeFragment.MinePrivilegeArgs
) : BossClubBottom()

/** A member whose membership went inactive: how many days no gift was sent. */
data class InActiveBottom(
    override val avatar: String,
    override val nickname: String,
    override val label: BossClubLabelView.BossClubLabel,
    override val exp: Long,
    val unSendGiftDay: Long,
    override val privilegeArgs: MinePrivilegeFragment.MinePrivilegeArgs
) : BossClubBottom()
