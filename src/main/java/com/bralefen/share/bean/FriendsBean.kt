package com.bralefen.share.bean

/**
 * One entry of the share sheet's recent-chat row (FriendsGroupView): the chat's name, avatar url
 * and id (a user id, or a group id where isgroup), or the trailing "more" entry (ismore). isselect
 * is whether the entry is ticked for sending; the row toggles it in place.
 */
class FriendsBean(
    val name: String,
    val url: String,
    val id: String,
    val ismore: Boolean,
    val isgroup: Boolean
) {
    var isselect: Boolean = false
}
