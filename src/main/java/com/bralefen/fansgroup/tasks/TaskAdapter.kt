/*
 * A RecyclerView adapter that shows a mixed list of fans-group rows: tasks, task gifts, group
 * fund, own contribution, chat entrance, charge info and a not-fans row. getDataViewType maps each
 * item subtype to a TYPE_ constant, onCreateDataViewHolder inflates the matching holder, and
 * onBindDataViewHolder casts the item back and binds it. The notify* methods find the first
 * matching item and post a payload, which onBindViewHolder routes to a partial update on the
 * holder instead of a full rebind. appendData and refreshData swap in a new list copy rather than
 * mutating items in place.
 */
package com.bralefen.fansgroup.tasks

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.bralefen.fansgroup.tasks.usecase.ChargeInfo
import com.bralefen.fansgroup.tasks.usecase.GroupChat
import com.bralefen.fansgroup.tasks.usecase.GroupFund
import com.bralefen.fansgroup.tasks.usecase.MyContribution
import com.bralefen.fansgroup.tasks.usecase.NotFansHolder
import com.bralefen.fansgroup.tasks.usecase.Task
import com.bralefen.fansgroup.tasks.usecase.TaskGifts
import com.bralefen.fansgroup.tasks.usecase.TaskListItem
import com.bralefen.fansgroup.view.FansGroupGroupView
import com.bralefen.main.feed.AdapterLoadingView
import com.bralefen.main.feed.FeedViewHolder
import com.bralefen.main.feed.RecyclerListViewWrapper

/**
 * joinedStatus is handed to each ChargeInfoViewHolder only when the holder is created.
 */
class TaskAdapter constructor(
    private val listener: Listener,
    loadingClickListener: AdapterLoadingView.Listener,
    context: Context,
    private var joinedStatus: Int
) : RecyclerListViewWrapper.RefreshAdapter<List<TaskListItem>, List<TaskListItem>>(loadingClickListener, context) {

    private var items: List<TaskListItem> = listOf()

    init {
        // Loading is switched off as soon as the adapter is built.
        setLoadingEnabled(false)
    }

    private fun isValidPosition(position: Int): Boolean = position in 0 until items.size

    /**
     * True when the next item is missing or not a Task, so the position closes a run of tasks; for
     * [Task, Task, TaskGifts], position 1 gives true and position 0 gives false.
     */
    private fun isTaskEnd(position: Int): Boolean {
        val nextPosition = position + 1
        return nextPosition >= items.size || items[nextPosition] !is Task
    }

    /**
     * True only when the very next item is a TaskGifts; the last position always gives false.
     */
    private fun isFollowedByGifts(position: Int): Boolean {
        val nextPosition = position + 1
        return nextPosition < items.size && items[nextPosition] is TaskGifts
    }

    /**
     * Any view type not listed falls back to a TaskViewHolder.
     */
    override fun onCreateDataViewHolder(group: ViewGroup?, viewType: Int): FeedViewHolder =
        LayoutInflater.from(context).run {
            when (viewType) {
                TYPE_TASK -> TaskViewHolder(
                    inflate(TaskViewHolder.layoutId, group, false),
                    listener
                )
                TYPE_FUND -> GroupFundHolder(
                    inflate(GroupFundHolder.getLayoutId(), group, false)
                )
                TYPE_CONTRIBUTION -> MyContributionHolder(
                    inflate(MyContributionHolder.layoutRes, group, false)
                )
                TYPE_CHAT_ENTRANCE -> GroupChatViewHolder(
                    inflate(GroupChatViewHolder.getLayoutId(), group, false) as FansGroupGroupView,
                    listener
                )
                TYPE_CHARGE_INFO -> ChargeInfoViewHolder(
                    inflate(ChargeInfoViewHolder.getLayoutId(), group, false), listener, joinedStatus
                )
                TYPE_GIFT -> TaskGiftViewHolder(
                    inflate(TaskGiftViewHolder.layoutId, group, false), listener
                )
                TYPE_NOTFANS -> NotFansViewHolder(
                    inflate(NotFansViewHolder.layoutRes, group, false)
                )
                else -> TaskViewHolder(inflate(TaskViewHolder.layoutId, group, false), listener)
            }
        }

    override fun getDataViewType(position: Int): Int {
        val item = items[position]
        // This when has no else, so it compiles only because every subtype of TaskListItem is
        // covered; adding a subtype forces a new branch here.
        return when (item) {
            is Task -> TYPE_TASK
            is TaskGifts -> TYPE_GIFT
            is GroupFund -> TYPE_FUND
            is MyContribution -> TYPE_CONTRIBUTION
            is GroupChat -> TYPE_CHAT_ENTRANCE
            is ChargeInfo -> TYPE_CHARGE_INFO
            is NotFansHolder -> TYPE_NOTFANS
        }
    }

    override fun getItemCount(): Int {
        // With no data the adapter reports zero rows, whatever extra count the base class would
        // add.
        return if (getDataCount() == 0) {
            0
        } else super.getItemCount()
    }

    override fun getDataCount(): Int = items.size

    /**
     * Each branch casts with as?, so a holder whose item has another type is left unbound rather
     * than crashing.
     */
    override fun onBindDataViewHolder(holder: FeedViewHolder?, position: Int) {
        when (holder) {
            is TaskViewHolder -> {
                val task = items[position] as? Task
                task?.let { holder.bind(it, isTaskEnd(position) && isFollowedByGifts(position)) }
            }
            is TaskGiftViewHolder -> {
                val gifts = items[position] as? TaskGifts
                gifts?.let { holder.bind(it) }
            }
            is GroupFundHolder -> {
                items[position].let { it as? GroupFund }?.let { holder.bind(it) }
            }
            is MyContributionHolder -> {
                items[position].let { it as? MyContribution }?.let { holder.bind(it) }
            }
            is GroupChatViewHolder -> {
                items[position].let { it as? GroupChat }?.let { holder.bind(it) }
            }
            is ChargeInfoViewHolder -> {
                items[position].let { it as? ChargeInfo }?.let { holder.bind(it) }
            }
            is NotFansViewHolder -> {
                // 无方法挺不了数据
            }
        }
    }

    override fun onBindViewHolder(holder: FeedViewHolder, position: Int, payloads: MutableList<Any>) {
        // Only the first payload is used; with no payload or an out-of-range position, the full
        // bind runs instead.
        if (payloads.isNotEmpty() && isValidPosition(position)) {
            val payload = payloads[0]
            // The true payload comes from notifyTaskUpdated; the Task check keeps a reused holder
            // from refreshing over a non-task item.
            if (payload == true) {
                (holder as? TaskViewHolder).let { if (items[position] is Task) it else null }?.refresh()
            } else if (payload == PickRewardSuccessPayLoad) {
                (holder as? TaskViewHolder).let { if (items[position] is Task) it else null }?.onRewardPicked()
            } else if (payload == ApplyGroupChatSuccess) {
                (holder as? GroupChatViewHolder)?.updateState()
            } else if (payload is NewBalance) {
                (holder as? GroupFundHolder)?.setCount(payload.balance)
            } else if (payload is NewContributionScore) {
                (holder as? MyContributionHolder)?.updateRank(payload.score)
            }
        } else {
            super.onBindViewHolder(holder, position)
        }
    }

    fun notifyTaskUpdated() {
        // Only the first task that needs a refresh is notified, even if several do.
        items.indexOfFirst { it is Task && it.needsRefresh() }.takeIf { it != -1 }?.also {
            notifyItemChanged(it, true)
        }
    }

    fun notifyTaskChanged(task: Task) {
        // The match uses ==, so the equals of Task decides which row is updated.
        items.indexOfFirst { it == task }.takeIf { it != -1 }?.also {
            notifyItemChanged(it, PickRewardSuccessPayLoad)
        }
    }

    fun notifyGroupChatChanged() {
        items.indexOfFirst { it is GroupChat }.takeIf { it != -1 }?.also {
            notifyItemChanged(it, ApplyGroupChatSuccess)
        }
    }

    fun notifyBalanceChanged(balance: Long) {
        // Only the first GroupFund row gets the new balance; if there is none, no notification is
        // sent.
        items.indexOfFirst { it is GroupFund }.run {
            takeIf { it >= 0 }
        }?.also { notifyItemChanged(it, NewBalance(balance)) }
    }

    fun notifyContributionChanged(score: Long) {
        items.indexOfFirst { it is MyContribution }.run {
            takeIf { it >= 0 }
        }?.also { notifyItemChanged(it, NewContributionScore(score)) }
    }

    fun notifyTaskUpdatedById(id: Long) {
        // The Long id is turned into a string to compare with Task.id; the row is redrawn in full,
        // without a payload, only when addProgress(1) returns true.
        items.indexOfFirst { it is Task && it.id == id.toString() }.run {
            takeIf { it >= 0 }
        }?.let { index ->
            items[index].let { o -> o as? Task }?.takeIf { task -> task.addProgress(1) }?.also {
                notifyItemChanged(index)
            }
        }
    }

    override fun appendData(list: List<TaskListItem>?) {
        // Items are copied into a new list and the added range starts at the old end; with 3 items
        // and 2 appended, notifyItemRangeInserted(3, 2) is sent.
        val oldSize = items.size
        val newSize = list?.size ?: 0
        val newList = mutableListOf<TaskListItem>()
        newList.addAll(items)
        list?.let { newList.addAll(it) }
        items = newList
        // A null or empty list adds nothing and sends no notification.
        if(newSize>0) {
            notifyItemRangeInserted(oldSize, newSize)
        }
    }

    override fun refreshData(list: List<TaskListItem>?) {
        // A null list keeps the current items; an empty list clears them and still notifies.
        if (list == null) return
        val newList = mutableListOf<TaskListItem>()
        newList.addAll(list)
        items = newList
        notifyDataSetChanged()
    }

    /* item view types */
    companion object {
        /**
         * View types must be distinct; getDataViewType and onCreateDataViewHolder both map on these
         * values.
         */
        const val TYPE_GIFT = 0x04
        /**
         * The values 1 to 7 are all distinct, as the comment above requires.
         */
        const val TYPE_TASK = 0x01
        const val TYPE_FUND = 0x05
        const val TYPE_CONTRIBUTION = 0x06
        const val TYPE_CHAT_ENTRANCE = 0x02
        const val TYPE_CHARGE_INFO = 0x03
        const val TYPE_NOTFANS = 0x07
    }

    /* payloads for partial rebinding */
    private object PickRewardSuccessPayLoad

    /**
     * Payloads are objects matched with ==, so singleton identity selects the update branch.
     */
    private object ApplyGroupChatSuccess

    /**
     * Each data class payload carries the new value to the holder without touching items.
     */
    private data class NewBalance(val balance: Long)

    private data class NewContributionScore(val score: Long)

    /**
     * One listener combines the callbacks of four holder types, so the same object is passed to
     * every holder that reports clicks.
     */
    interface Listener :
        ChargeInfoViewHolder.Listener,
        TaskViewHolder.Listener,
        GroupChatViewHolder.Listener,
        TaskGiftViewHolder.OnGiftSendClick
}
