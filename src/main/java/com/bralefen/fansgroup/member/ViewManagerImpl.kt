package com.bralefen.fansgroup.member

import android.content.Context
import android.view.View
import com.bralefen.fansgroup.FansType
import com.bralefen.fansgroup.R
import com.bralefen.main.feed.AdapterLoadingView
import com.bralefen.main.feed.RecyclerListViewWrapper

/**
 * The member list's view side: a refreshable list of the group's members. [MemberInterface],
 * through which a tap on a member opens that member's page, is shared with the other fans-group
 * pages (the room that shows the pages provides it, see com.bralefen.fansgroup.InjectHelper).
 */
class ViewManagerImpl(val memberInterface: MemberInterface) : Contract.ViewManager {

    /** Opens the page of a member (user id uid). */
    interface MemberInterface {
        fun openMemberPage(context: Context, uid: String)
    }

    private lateinit var presenter: Contract.Presenter
    private var groupFragmentMemberInterface: Contract.GroupFragmentMembertInterface? = null
    private var listWrapper: RecyclerListViewWrapper<List<MemberListItem>, List<MemberListItem>>? = null
    private var adapter: MemberAdapter? = null
    private var showSuperOnly = false

    override fun setPresenter(presenter: Contract.Presenter) {
        this.presenter = presenter
    }

    override fun getLayoutId(): Int = R.layout.fansgroup_member_list

    override fun onViewCreated(view: View) {
        val wrapper = view.findViewById<RecyclerListViewWrapper<List<MemberListItem>, List<MemberListItem>>>(R.id.fansgroup_member_list)
        val memberAdapter = MemberAdapter(object : MemberViewHolder.Listener {
            override fun onMemberClick(context: Context, member: Member) {
                memberInterface.openMemberPage(context, member.uid)
            }
        }, AdapterLoadingView.Listener { _, _, _, _ -> wrapper.loadMore() }, view.context)
        wrapper.setup(wrapper.CleverLoadingLinearLayoutManager(view.context), memberAdapter,
                object : RecyclerListViewWrapper.RefreshListener<List<MemberListItem>, List<MemberListItem>> {
                    override fun onRefresh(callback: RecyclerListViewWrapper.RefreshCallback<List<MemberListItem>, List<MemberListItem>>,
                                           fromCache: Boolean) {
                        presenter.loadHead(showSuperOnly) {
                            it.either({ callback.onRefreshResult(null, false, false) },
                                    { page -> callback.onRefreshResult(page.data, true, page.more) })
                        }
                    }

                    override fun onLoadMore(callback: RecyclerListViewWrapper.RefreshCallback<List<MemberListItem>, List<MemberListItem>>) {
                        presenter.loadMore(showSuperOnly, (0 until memberAdapter.getDataCount()).mapNotNull { memberAdapter.getItem(it) }) {
                            it.either({ callback.onLoadMoreResult(null, false, true) },
                                    { page -> callback.onLoadMoreResult(page.data, true, page.more) })
                        }
                    }
                }, null)
        listWrapper = wrapper
        adapter = memberAdapter
        wrapper.refresh()
    }

    override fun changeMemberType(type: FansType) {
        val superOnly = type == FansType.SUPER
        if (superOnly != showSuperOnly) {
            showSuperOnly = superOnly
            refresh()
        }
    }

    override fun setGroupFragmentMemberInterface(groupFragmentMemberInterface: Contract.GroupFragmentMembertInterface) {
        this.groupFragmentMemberInterface = groupFragmentMemberInterface
    }

    override fun refresh() {
        listWrapper?.let {
            it.resetLoadState()
            it.refresh(false, false)
        }
    }
}
