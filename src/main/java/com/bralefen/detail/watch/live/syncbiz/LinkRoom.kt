/*
 * Holds one link room's id and member list, with value equality, so two rooms with the same id and
 * equal member lists compare equal.
 */
package com.bralefen.detail.watch.live.syncbiz

import com.bralefen.pk.bean.MemberBean

class LinkRoom(private val linkRoomId: String, linkMembers: List<MemberBean>) : SealedLink() {

    val linkMembers: List<MemberBean> = linkMembers

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LinkRoom) return false
        if (linkRoomId != other.linkRoomId) return false
        return linkMembers == other.linkMembers
    }

    override fun hashCode(): Int {
        var result = linkRoomId.hashCode()
        // The 31 multiplier mixes the id hash with the member list hash, covering the same fields
        // equals compares.
        result = 31 * result + linkMembers.hashCode()
        return result
    }

    override fun toString(): String {
        return "LinkRoom(linkRoomId=$linkRoomId, linkMembers=$linkMembers)"
    }

}
