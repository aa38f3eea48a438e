/*
 * Holds a session's optional user status and seen flag, with value equality over both fields.
 */
package com.bralefen.imchat.api2

class ImSessionExtra(
    val userStatus: ChatUserStatus?,
    val hasSeen: Boolean,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ImSessionExtra) return false

        if (userStatus != other.userStatus) return false
        if (hasSeen != other.hasSeen) return false

        return true
    }

    override fun hashCode(): Int {
        // For a null userStatus, Kotlin's nullable hashCode returns 0.
        var result = userStatus.hashCode()
        result = 31 * result + hasSeen.hashCode()
        return result
    }

    override fun toString(): String {
        return "ImSessionExtra(userStatus=$userStatus, hasSeen=$hasSeen)"
    }
}
