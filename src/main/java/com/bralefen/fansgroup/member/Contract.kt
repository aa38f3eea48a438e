package com.bralefen.fansgroup.member

import android.view.View
import com.bralefen.bean.FeedListWrapper
import com.bralefen.fansgroup.FansType
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure

/**
 * The member list of a group: the presenter loads pages of members (the leader's section and the
 * title row come with the first page), the view manager shows them in a refreshable list.
 */
interface Contract {

    interface Presenter {
        fun attachView(viewManager: ViewManager)
        fun setParams(anchorId: String?, clubId: String?, joinedStatus: Int)

        /** The first page; only super members when showSuperOnly. */
        fun loadHead(showSuperOnly: Boolean, onResult: (Either<Failure, FeedListWrapper<List<MemberListItem>>>) -> Unit)

        /** The page after the last one loaded; items already in currentData are left out. */
        fun loadMore(showSuperOnly: Boolean, currentData: List<MemberListItem>,
                     onResult: (Either<Failure, FeedListWrapper<List<MemberListItem>>>) -> Unit)

        fun onResume()
        fun onDestroy()
    }

    interface ViewManager {
        fun setPresenter(presenter: Presenter)
        fun getLayoutId(): Int
        fun onViewCreated(view: View)
        fun changeMemberType(type: FansType)
        fun setGroupFragmentMemberInterface(groupFragmentMemberInterface: GroupFragmentMembertInterface)

        /** Loads the list again from its first page. */
        fun refresh()
    }

    /** The group page that holds the member list. */
    interface GroupFragmentMembertInterface
}
