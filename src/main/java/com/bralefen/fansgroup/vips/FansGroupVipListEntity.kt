package com.bralefen.fansgroup.vips

/** The answer of Club/Vip/getClubVipList: the group's VIP slots. */
data class FansGroupVipListEntity(val clubVipMember: List<FansGroupVipMemberEntity>)
