/*
 * Holds the data for one member row in the fan group list as a case of MemberListItem. Equality
 * rests only on avatar, name and uid. Because of that, rows that differ in any other field still
 * count as the same item when the adapter removes one.
 */
package com.bralefen.fansgroup.member

import java.util.Date

class Member(
        val avatar: String,
        val name: String,
        val score: Long /*团贡*/,
        val clubLevel: Int,
        var clubName: String,
        val uid: String,
        val showMore: Boolean,
        val showMoreType: List<Int>,
        val auncherId: String,
        val groupId: String,
        val hasColonel: Boolean,
        val isColonel: Boolean,
        val expireTime: Date?,
        val shouldRemindRecharge: Boolean,  //是否展示 开通
        val expireText: String?,
        val expireTimeColor: String?,
        val vipInfo: VipInfo?,
        val signDay /*签到天数*/: Long,
        val isSuper: Boolean,
        val status: Int
) : MemberListItem() {
    /**
     * Requires the exact Member class and compares only avatar, name and uid, ignoring score,
     * clubName and the rest. MemberAdapter.removeItem therefore drops every row that shares those
     * three values.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != Member::class.java) return false
        other as Member
        if (avatar != other.avatar) return false
        if (name != other.name) return false
        if (uid != other.uid) return false
        return true
    }

    /**
     * Hashes the same three fields that equals uses, with the usual 31 multiplier, so equal
     * members always get equal hash codes.
     */
    override fun hashCode(): Int {
        var result = avatar.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + uid.hashCode()
        return result
    }

    fun hasVipInfo() = vipInfo != null

    /**
     * Compared on both vipName and position; hasVipInfo is true only when a member carries a
     * non-null instance of this.
     */
    class VipInfo(
            val vipName: String,
            val position: Int
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is VipInfo) return false

            if (vipName != other.vipName) return false
            if (position != other.position) return false

            return true
        }

        override fun hashCode(): Int {
            var result = vipName.hashCode()
            result = 31 * result + position.hashCode()
            return result
        }

        override fun toString(): String {
            return "VipInfo(vipName=$vipName, position=$position)"
        }
    }
}
