/*
 * Value object telling listeners that one user's follow state changed; it is emitted through
 * FollowManager.followChanges, and equality covers both userId and follow.
 */
package com.bralefen.detail.watch.live.biz.follow

/**
 * 用于标识某个 user 的关注状态发生变化
 */
class FollowChangeEvent(
    val userId: String?,
    val follow: Boolean
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FollowChangeEvent) return false

        if (userId != other.userId) return false
        if (follow != other.follow) return false

        return true
    }

    override fun hashCode(): Int {
        var result = userId?.hashCode() ?: 0
        // Standard 31-multiplier combine: for a null userId with follow true the hash is 31 * 0 +
        // 1231 = 1231.
        result = 31 * result + follow.hashCode()
        return result
    }

    override fun toString(): String {
        return "FollowChangeEvent(userId=$userId, follow=$follow)"
    }


}
