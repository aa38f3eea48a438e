package com.bralefen.fansgroup

import android.content.Context
import com.bralefen.fansgroup.member.ViewManagerImpl
import com.bralefen.fansgroup.mygroup.PersonalFansGroupActivity
import com.bralefen.fansgroup.target.TargetInterface
import com.bralefen.user.UserUtilsLite

/**
 * What the fans-group pages need from the room that shows them. The room registers its part
 * while it is there and takes it away when it goes; the pages ask for it on every use.
 */
object InjectHelper {

    private var targetInterface: TargetInterface? = null

    /** The room's answer to a gift task of the target page; null outside a room. */
    @JvmStatic
    fun getTargetInterface(): TargetInterface? = targetInterface

    @JvmStatic
    fun setTargetInterface(targetInterface: TargetInterface?) {
        this.targetInterface = targetInterface
    }

    private var memberInterface: ViewManagerImpl.MemberInterface? = null

    /** How a tap on a member opens the member's page; null while no room provides it. */
    @JvmStatic
    fun getMemberInterface(): ViewManagerImpl.MemberInterface? = memberInterface

    @JvmStatic
    fun setMemberInterface(memberInterface: ViewManagerImpl.MemberInterface?) {
        this.memberInterface = memberInterface
    }

    /** What the pages ask of the app itself: who is watching. */
    interface FansGroupInterface {
        fun getUserId(): String?

        /** Opens the anchor's fans group page; source tells where from (2: a joined group's row). */
        fun openGroupPage(anchorId: String?, context: Context, source: Int)
    }

    /** The pages see the signed-in user of the app. */
    private val appFansGroupInterface = object : FansGroupInterface {
        override fun getUserId(): String? = UserUtilsLite.getUserId()

        override fun openGroupPage(anchorId: String?, context: Context, source: Int) =
            PersonalFansGroupActivity.start(anchorId, context)
    }

    @JvmStatic
    fun getFansGroupInterface(): FansGroupInterface? = appFansGroupInterface
}
