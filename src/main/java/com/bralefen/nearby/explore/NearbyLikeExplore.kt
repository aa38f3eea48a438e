/*
 * Models the entries of a nearby "like" section: one user, a group of live feeds with an optional
 * title, or a single location entry.
 */
package com.bralefen.nearby.explore

import com.bralefen.bean.feed.LiveFeed
import com.bralefen.nearby.explore.entity.NearbyLikeUserBean

sealed class NearbyLikeExplore {

    /**
     * Equality and hash depend only on the wrapped user bean.
     */
    class User(val user: NearbyLikeUserBean) : NearbyLikeExplore() {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is User) return false

            if (user != other.user) return false

            return true
        }

        override fun hashCode(): Int {
            return user.hashCode()
        }

        override fun toString(): String {
            return "User(user=$user)"
        }
    }

    data class LiveFeeds(
        val liveFeedList: List<LiveFeed>,
        val nearby_like_title: String?
    ) : NearbyLikeExplore() {

        /**
         * These feeds are mutable and not constructor properties, so the data class's equals,
         * hashCode and copy ignore them.
         */
        var primaryFeed: LiveFeed? = null

        var secondaryFeed: LiveFeed? = null

    }

    object Location : NearbyLikeExplore()

}
