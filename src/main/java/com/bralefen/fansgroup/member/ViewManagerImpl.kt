package com.bralefen.fansgroup.member

import android.content.Context

/**
 * The member list's view side. For now it holds what the member rows and the other fans-group
 * pages share: [MemberInterface], through which a tap on a member opens that member's page
 * (the room that shows the pages provides it, see com.bralefen.fansgroup.InjectHelper).
 */
class ViewManagerImpl(val memberInterface: MemberInterface) {

    /** Opens the page of a member (user id uid). */
    interface MemberInterface {
        fun openMemberPage(context: Context, uid: String)
    }
}
