/*
 * Bundles the viewer's role flags with the title, the optional bottom bar and the optional group
 * chat that the club page shows.
 */
package com.bralefen.bossclub.main

import com.bralefen.bossclub.bottom.BossClubBottom

data class BossClubPageInfo(
    val isAnchor: Boolean,
    val isMember: Boolean,

    val clubTitle: BossClubTitle,
    val bottomInfo: BossClubBottom?,
    val groupChat: GroupChat?,
)
