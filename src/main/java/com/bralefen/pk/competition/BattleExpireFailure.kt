/*
 * A feature failure with an optional message. Two failures are equal when their messages match,
 * including when both are null.
 */
package com.bralefen.pk.competition

import com.bralefen.kotlin.Failure

class BattleExpireFailure(val msg: String?) : Failure.FeatureFailure() {

    override fun hashCode(): Int {
        // A null message hashes to 0.
        return msg?.hashCode() ?: 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BattleExpireFailure) return false

        if (msg != other.msg) return false

        return true
    }

    override fun toString(): String {
        return "BattleExpireFailure(msg=$msg)"
    }
}
