/*
 * Feeds a RecyclerView list that mixes leader, title, member and no-member rows, all held in an
 * immutable items list that each change replaces whole. refreshData swaps the list, appendData
 * adds to its end and removeItem filters an entry out, and each then sends the matching notify
 * call. getDataViewType maps each MemberListItem case to a view-type code, and
 * onCreateDataViewHolder turns that code into a holder. onBindDataViewHolder binds data only into
 * MemberViewHolder.
 */
package com.bralefen.fansgroup.member

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.bralefen.fansgroup.R
import com.bralefen.main.feed.AdapterLoadingView
import com.bralefen.main.feed.FeedViewHolder
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.views.common.ViewEmpty

internal class MemberAdapter(
        memberListItemListener: MemberViewHolder.Listener,
        loadingClickListener: AdapterLoadingView.Listener,
        context: Context,
) : RecyclerListViewWrapper.RefreshAdapter<List<MemberListItem>,
        List<MemberListItem>>(
        loadingClickListener,
        context
) {

    private val listener : MemberViewHolder.Listener = memberListItemListener

    /**
     * getDataViewType's when has no else branch, so these four codes must cover every
     * MemberListItem subtype for it to compile.
     */
    companion object {
        const val LEADER_TYPE = 1
        const val MEMBER_TITLE_TYPE = 2
        const val MEMBER_TYPE = 3
        const val NO_MEMBER_TYPE = 4
    }

    init {
        setLoadingEnabled(false)
    }

    private var items : List<MemberListItem> = emptyList()

    /**
     * Runs the base removal first, then drops each entry equal to obj and sends one notification
     * for the last matching position. Example: [Leader, Title, A] minus A gives [Leader, Title];
     * the title is now last at index 1, so NoMemberPlaceHolder is appended and row 2 changes in
     * place. [Title, A] minus A leaves only [Title], so the list is cleared. [Title, A, B] minus B
     * notifies that row 2 was removed.
     */
    override fun removeItem(obj: Any?) {
        super.removeItem(obj)

        val item = if (obj is MemberListItem) obj else return
        // Builds a new list keeping only the entries that are not equal to item, so every equal
        // entry goes.
        val deleted = items.foldIndexed(mutableListOf<MemberListItem>(), { index, acc, listItem ->
            if (listItem != item) {
                acc.add(listItem)
            }
            acc
        })
        // Taken from the old list before it is replaced; -1 means nothing matched, and the method
        // then returns without notifying.
        val deletedIndex = items.indexOfLast { listItem ->
            item == listItem
        }
        items = deleted
        if (deletedIndex == -1) return
        val index = items.indexOf(MembersTitlePlaceHolder)
        if (index > 0 && index == items.size - 1) { //如果删除后，update一下nomenber类型
            items = items + NoMemberPlaceHolder
            notifyItemChanged(deletedIndex)
        } else if (index == 0 && items.size == 1) { // 如果只有成员列表时，删除后清空列表
            items = emptyList()
            notifyDataSetChanged()
        } else {
            notifyItemRemoved(deletedIndex)
        }
    }

    override fun getDataCount(): Int {
        return items.size
    }

    /**
     * With no data the count is zero, so the base class's own count is used only when items is
     * non-empty.
     */
    override fun getItemCount(): Int {
        if (getDataCount() == 0) {
            return 0
        }
        return super.getItemCount()
    }

    override fun getDataViewType(position: Int): Int {
        return when (items[position]) {
            is LeaderPlaceHolder -> LEADER_TYPE
            is MembersTitlePlaceHolder -> MEMBER_TITLE_TYPE
            is Member -> MEMBER_TYPE
            is NoMemberPlaceHolder -> NO_MEMBER_TYPE
        }
    }

    /**
     * Only MemberViewHolder gets data; the placeholder branches bind nothing, and an item of the
     * wrong type is ignored.
     */
    override fun onBindDataViewHolder(holder: FeedViewHolder?, position: Int) {
        val item = getItem(position) ?: return
        (holder as? AbstractMemberViewHolder)?.apply {
            when (holder) {
                is MemberViewHolder -> {
                    when (item) {
                        is Member -> holder.bind(item)
                        else -> {}
                    }
                }
                is LeaderPlaceHolderViewHolder -> {
                    when (item) {
                        is LeaderPlaceHolder -> {
                        }
                        else -> {}
                    }
                }
                is MemberTitlePlaceHolderViewHolder -> {
                    when (item) {
                        is MembersTitlePlaceHolder -> {
                        }
                        else -> {}
                    }
                }
                is NoMemberViewHolder -> {
                    when (item) {
                        is NoMemberPlaceHolder -> {
                        }
                        else -> {}
                    }
                }
            }
        }
    }

    /**
     * memberFlag is read here, so changing it affects only holders created afterwards; unknown
     * view types fall back to a holder with an empty plain View.
     */
    override fun onCreateDataViewHolder(parent: ViewGroup?, viewType: Int): FeedViewHolder {
        val inflater = LayoutInflater.from(context)
        return when (viewType) {
            LEADER_TYPE -> LeaderPlaceHolderViewHolder(inflater.inflate(R.layout.fansgroup_leader_placeholder, parent,
                    false))
            MEMBER_TYPE -> MemberViewHolder(inflater.inflate(MemberViewHolder.getLayoutId(), parent,
                    false),
                    listener,
                    memberFlag,
            )
            MEMBER_TITLE_TYPE -> MemberTitlePlaceHolderViewHolder(inflater.inflate(R.layout.fansgroup_member_title_placeholder,
                    parent, false))
            // The no-member row is built in code as a white ViewEmpty showing the no-member text,
            // not inflated from a layout.
            NO_MEMBER_TYPE ->  NoMemberViewHolder(ViewEmpty(context).apply {
                setBackgroundColor(Color.WHITE)
                setEmptyText(context.resources.getString(
                        R.string.fansgroup_no_member))
            })
            else -> {
                FeedViewHolder(View(context))
            }
        }
    }

    /**
     * Returns null for out-of-range positions instead of throwing, and the bind step then skips
     * that position.
     */
    fun getItem(position: Int) : MemberListItem?{
        if (position < 0 || position >= items.size){
            return null
        }
        return items[position]
    }

    /**
     * Sets clubName in place on each Member and refreshes that row; non-member rows are left
     * alone.
     */
    fun updateClubName(newName: String) {
        items.forEachIndexed { index, memberListItem ->
            (memberListItem as? Member)?.let {
                it.clubName = newName
                notifyItemChanged(index)
            }
        }
    }

    /**
     * Null or empty input changes nothing. Otherwise rows are announced from the old size: 5
     * existing rows plus 3 new ones notify insertion at positions 5 to 7.
     */
    override fun appendData(newItems: List<MemberListItem>?) {
        if (!newItems.isNullOrEmpty()) {
            val addedSize = newItems.size
            val currentSize = items.size
            items = items + newItems
            notifyItemRangeInserted(currentSize, addedSize)
        }
    }

    /**
     * Null keeps the current rows; otherwise a copy is stored, so later changes to the caller's
     * list do not alter the adapter.
     */
    override fun refreshData(newItems: List<MemberListItem>?) {
        if (newItems == null) return
        items = newItems.toList()
        notifyDataSetChanged()
    }

    /**
     * Passed to each MemberViewHolder when it is created.
     */
    private var memberFlag = false

    fun setMemberFlag(memberFlag : Boolean) {
        this.memberFlag = memberFlag
    }

}
