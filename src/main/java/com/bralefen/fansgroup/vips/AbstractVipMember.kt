package com.bralefen.fansgroup.vips

/** One of the nine VIP slots of a group: a member, an open slot or a locked one. */
abstract class AbstractVipMember(open val name: String)

/** A slot that a member holds. */
data class FansGroupVipMember(override val name: String, val avatar: String?, val uid: String,
                              val userInfo: com.bralefen.bean.AuchorBean) : AbstractVipMember(name)

/** A slot that nobody can take yet. */
data class LockedMemberPlaceHolder(override val name: String) : AbstractVipMember(name)
