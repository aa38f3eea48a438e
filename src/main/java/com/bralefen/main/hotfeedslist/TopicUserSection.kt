/*
 * Holds an optional title and a user list, empty by default.
 */
package com.bralefen.main.hotfeedslist

class TopicUserSection {
    var title: String? = null
    var users: List<TopicUserInfo> = listOf()

    val isUsersEmpty get() = users.isEmpty()
}
