/*
 * Shows recent chat contacts and groups as a horizontal row of selectable items, followed by a
 * trailing "more" item. bindRecentList turns each MessageContactBean into a FriendsBean, appends
 * the more entry and hands the list to FriendsAdapter. The adapter picks a FriendsViewHolder or a
 * MoreViewHolder for each row. The adapter keeps the same list instance as the view, so the
 * selection flags FriendsViewHolder toggles live on those beans until the next bindRecentList
 * builds new ones. SelectListener receives both selection changes and taps on the more item.
 */
package com.bralefen.share

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.engine.glide.GlideImageLoader
import com.bralefen.baseui.R
import com.bralefen.dynamicpublish.location.viewHolder.BaseViewHolder
import com.bralefen.main.message.chatlist.MessageContactBean
import com.bralefen.share.bean.FriendsBean
import com.bralefen.utils.ToastUtils
import com.qihoo.qchatkit.agent.QChatKitAgent

class FriendsGroupView :LinearLayout{

    private val friends = mutableListOf<FriendsBean>()

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setUpView()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setUpView()
    }

    /**
     * This is already initialized when setUpView runs, because property initializers execute
     * before the body of either secondary constructor.
     */
    private val adapter = FriendsAdapter()

    private fun setUpView() {

        // attachToRoot is true, so the inflated layout's views become children of this
        // LinearLayout and the findViewById below can reach them.
        LayoutInflater.from(context).inflate(R.layout.view_friends_group, this, true)


        val recyclerView = findViewById<RecyclerView>(R.id.rv_friends)
        // If the layout has no rv_friends view, the adapter is never attached, and bindRecentList
        // updates data that no list shows.
        if (recyclerView != null) {
            recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, RecyclerView.HORIZONTAL, false)
            recyclerView.adapter = adapter
        }

    }

    /**
     * Rebuilds the list from scratch on each call. Unknown types, and entries whose group or
     * contact can't be resolved, are skipped, and the more item is added only when at least one
     * entry survives. Example: three recents where one group lookup returns null give two friend
     * items plus the more item, three rows in all. Empty input gives an empty list and no rows.
     */
    fun bindRecentList(recentlyLists: List<MessageContactBean>, listener: SelectListener) {
        friends.clear()
        if (recentlyLists.isNotEmpty()) {
            recentlyLists.forEach { bean ->
                var item: FriendsBean? = null

                // 8: group conversation, 1: single contact
                when (bean.type) {
                    8 -> {
                        val contactBean = bean.conversationBean
                        if (contactBean!=null) {
                            // A null group drops this recent entry. Groups pass true as the last
                            // FriendsBean argument, while contacts pass false.
                            val group = QChatKitAgent.getQHGroup(contactBean.conversationId)
                            if (group != null) {
                                item = FriendsBean(
                                    group.nickname ?: "",
                                    group.avatar ?: "",
                                    group.id.toString(),
                                    false,
                                    true
                                )
                            }

                        }
                    }
                    1 -> {
                        val contactBean = bean.contactBean
                        if (contactBean != null) {
                            // A null nickname, avatar or userid becomes an empty string instead of
                            // skipping the contact.
                            item = FriendsBean(
                                contactBean.nickname ?: "",
                                contactBean.avatar ?: "",
                                contactBean.userid ?: "",
                                false,
                                false
                            )
                        }

                    }

                }

                item?.let {
                    friends.add(it)
                }
            }
            // trailing entry that shows the "more" item
            friends.run {
                if (this.size > 0) {
                    add(FriendsBean("","", "", true,false))
                }
            }
        }

        // Passes the view's own list instance, so the adapter and this view share it. The clear()
        // at the top of the next call empties the adapter's data too, before notifyDataSetChanged
        // runs.
        adapter.updateData(friends, listener)

    }

/**
 * onSelectionChanged gets the whole list after every toggle, together with whether any item is
 * still selected; onMoreClick fires from the trailing item.
 */
interface SelectListener{
        fun onSelectionChanged(friendgroups: List<FriendsBean>, isShow:Boolean)
        fun onMoreClick()
    }

    class FriendsViewHolder(itemView: View) : BaseViewHolder(itemView) {
        private val avatarView = itemView.findViewById<ImageView>(R.id.iv_icon)
        private val nameView = itemView.findViewById<TextView>(R.id.tv_name)
        private val checkView = itemView.findViewById<ImageView>(R.id.iv_select)

        fun bind(position: Int, friedgroups: List<FriendsBean>, listener: SelectListener) {
            val bean = friedgroups[position]

            nameView?.text = bean.name


            if (bean.isselect) {
                checkView?.visibility = View.VISIBLE
            } else {
                checkView?.visibility = View.GONE
            }
            // item_friends must contain iv_icon, since the avatar view is asserted non-null here.
            GlideImageLoader.getInstance().loadImage(bean.url, avatarView!!)

            // The listener is replaced on every bind, so a recycled holder acts on the bean at its
            // current position.
            avatarView?.setOnClickListener { onItemClick(bean, friedgroups, this,  listener, it) }
        }

        /**
         * Toggles the bean's selection in place and shows or hides the check mark directly,
         * without notifying the adapter.
         */
        private fun onItemClick(
            bean: FriendsBean,
            list: List<FriendsBean>,
            holder: FriendsViewHolder,
            listener: SelectListener,
            it: View?
        ) {
            val isSelect = bean.isselect
            // Counts selections over the whole list, not just the visible rows.
            val count = list.count { it.isselect }

            // at most 10 friends can be selected at once
            if (count > 9 && !isSelect) {
                // Example: with 10 items already selected, tapping an unselected one shows this
                // toast and changes nothing, while tapping a selected one passes this check and
                // deselects it.
                ToastUtils.showToast(
                    holder.itemView.context,
                    "一次最多只能发送给10个人"
                )
                return
            }


            // Visibility is computed from the old value, so the check mark flips to match the new
            // bean.isselect set on the next line.
            holder.checkView?.visibility = if (isSelect) View.GONE else View.VISIBLE
            bean.isselect = !isSelect
            // isShow is false only when this tap cleared the last selection; deselecting one of
            // three selected items leaves it true.
            val isShow = list.any { it.isselect }

            listener.onSelectionChanged(list, isShow)
        }

        companion object {
            @LayoutRes
            @JvmStatic
            val LAYOUT_ID = R.layout.item_friends
        }
    }

    /**
     * Wires the more button once, in init, so the holder keeps the listener passed at creation;
     * onBindViewHolder never rebinds this holder.
     */
    class MoreViewHolder(listener: SelectListener?, view: View) : BaseViewHolder(view) {
        init {
            view.findViewById<View>(R.id.view_more)?.setOnClickListener { onMoreClick(listener, it) }
        }

        private fun onMoreClick(
            listener: SelectListener?,
            it: View?
        ) {
            listener?.onMoreClick()
        }

        companion object {
            @LayoutRes
            @JvmStatic
            val LAYOUT_ID = R.layout.item_friends_more
        }
    }

    inner class FriendsAdapter : RecyclerView.Adapter<BaseViewHolder>() {
        /**
         * Replaced, not copied, by updateData. It starts empty, so getItemCount is 0 until the
         * first bind.
         */
        private var friends: List<FriendsBean> = listOf()

        /**
         * Stays null until updateData runs; while it is null, onBindViewHolder skips binding
         * friend rows.
         */
        private var listener: SelectListener? = null

        override fun getItemCount(): Int {
            return friends.size
        }

        // 1: "more" item, 0: friend item
        override fun getItemViewType(position: Int): Int {
            val bean = friends[position]

            return if (bean.ismore) {
                1
            } else {
                0
            }
        }

        /**
         * Stores both values and redraws every row; no partial change notifications are sent.
         */
        fun updateData(friendgroups: List<FriendsBean>,  listener: SelectListener) {
            this.listener = listener
            this.friends = friendgroups
            notifyDataSetChanged()
        }

        /**
         * Any view type other than 0 or 1 falls back to a friend holder, the same as type 0.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
            return when (viewType) {
                0 -> {
                    val inflater = LayoutInflater.from(parent.context)
                    val view = inflater.inflate(FriendsViewHolder.LAYOUT_ID, parent, false)
                    FriendsViewHolder(view)
                }
                1 ->{
                    val inflater = LayoutInflater.from(parent.context)
                    val view = inflater.inflate(MoreViewHolder.LAYOUT_ID, parent, false)
                    MoreViewHolder(listener, view)
                }
                else -> {
                    val inflater = LayoutInflater.from(parent.context)
                    val view = inflater.inflate(FriendsViewHolder.LAYOUT_ID, parent, false)
                    FriendsViewHolder(view)
                }
            }
        }


        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            if (holder is FriendsViewHolder) {
                // Only friend holders are bound per position; MoreViewHolder takes no data.
                listener?.let { holder.bind(position, friends, it) }
            }
        }
    }

    companion object
}
