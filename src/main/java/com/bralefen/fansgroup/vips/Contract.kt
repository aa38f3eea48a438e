package com.bralefen.fansgroup.vips

import android.view.View

/**
 * The VIP slots of a group: the presenter loads them for the anchor, the view manager shows the
 * nine slots.
 */
interface Contract {

    interface Presenter {
        fun getAnchorId(): String
        fun setAnchor(anchorId: String, uid: String?)
        fun onMemberClick(position: Int, member: FansGroupVipMember)
        fun loadMembers()

        /** 1 when the anchor looks at their own group, 2 for anyone else. */
        fun getUserType(): Int
        fun onNoMemberClick(position: Int, noVipMember: NoMemberPlaceHolder)
        fun attachView(viewManager: ViewManager)
    }

    interface ViewManager {
        fun setPresenter(presenter: Presenter)
        fun getLayoutId(): Int
        fun onViewCreated(view: View)
        fun showMembers(vipMembers: List<AbstractVipMember>, isAnchorSelf: Boolean)
        fun showLoadFailed()
    }
}
