/*
 * Pairs new-user use-case parameters with a load-more flag as WatchesListLoadMoreParams. equals,
 * hashCode and toString use both fields, so instances compare by value rather than identity.
 */
package com.bralefen.detail

import com.bralefen.main.newuserhelper.NewUserUseCaseParams

class NewUserParams(
    val param: NewUserUseCaseParams,
    val more: Boolean
) : WatchesListLoadMoreParams(more) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NewUserParams) return false

        if (param != other.param) return false
        if (more != other.more) return false
        return true
    }

    override fun hashCode(): Int {
        var result = param.hashCode()
        result = 31 * result + more.hashCode()
        return result
    }

    override fun toString(): String {
        return "NewUserParams(param=$param, more=$more)"
    }

}
