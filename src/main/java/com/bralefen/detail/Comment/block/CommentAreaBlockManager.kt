package com.bralefen.detail.Comment.block

import com.bralefen.user.UserUtilsLite

/**
 * What the viewer has chosen to hide in the comment area of the room being watched (the comment
 * area block dialog sets it): upvote animations, join/quit lines, entrance effects and other
 * viewers' gift effects. It lasts while the app runs.
 */
object CommentAreaBlockManager {

    /** Upvote animations are hidden and the viewer's own upvotes refused. */
    @JvmField
    var upvoteBlock: Boolean = false

    /** Join and quit lines are left out of the chat. */
    @JvmField
    var blockJoinQuit: Boolean = false

    /** Entrance effects (mounts, noble and newcomer banners) are not shown. */
    @JvmField
    var isBlocked: Boolean = false

    /** Gift effects of other viewers (and the world-gift buzz) are not shown. */
    @JvmField
    var blocked: Boolean = false

    @JvmStatic
    fun getInstance(): CommentAreaBlockManager = this

    /** Whether the effect of a gift sent by uid is hidden: the viewer's own gifts always show. */
    fun isGiftBlocked(uid: String?, amount: Long): Boolean {
        return blocked && uid != UserUtilsLite.getUserId()
    }
}
