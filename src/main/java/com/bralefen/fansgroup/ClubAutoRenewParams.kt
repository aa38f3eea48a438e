/*
 * Request parameters for club auto-renewal; the init block writes the type's value and the author
 * id into the inherited params map.
 */
package com.bralefen.fansgroup

import com.bralefen.kotlin.ParamsAny

class ClubAutoRenewParams(private val type: FansType, private val authorId: String) : ParamsAny() {
    init {
        params["type"] = type.value
        params["authorId"] = authorId
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is ClubAutoRenewParams) {
            return false
        }
        if (type != other.type) {
            return false
        }
        if (authorId != other.authorId) {
            return false
        }
        return true
    }

    /**
     * Uses the same two fields as equals, so equal instances hash alike: type's hash times 31,
     * plus authorId's hash.
     */
    override fun hashCode(): Int {
        return type.hashCode() * 31 + authorId.hashCode()
    }

    override fun toString(): String {
        return "ClubAutoRenewParams(type=$type, authorId=$authorId)"
    }
}
