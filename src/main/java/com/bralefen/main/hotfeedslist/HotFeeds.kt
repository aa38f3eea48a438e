/*
 * Groups a title, two feed sections and topic users.
 */
package com.bralefen.main.hotfeedslist

class HotFeeds {
    var title:String?=null
    var primarySection: HotFeedsSection? = null
    var secondarySection: HotFeedsSection? = null
    var topicUsers: TopicUserSection? = null

    /**
     * True when each part is null or empty, so an all-null instance counts as empty.
     */
    val isEmpty: Boolean
        get() = (primarySection?.isEmpty() ?: true) && (secondarySection?.isEmpty()
                ?: true) && (topicUsers?.isUsersEmpty ?: true)

}
