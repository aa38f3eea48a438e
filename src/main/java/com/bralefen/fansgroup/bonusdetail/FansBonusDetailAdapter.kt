/*
 * Shows a fan group's bonus detail as a list whose first row is a total and whose other rows are
 * dated amounts. Refresh and load-more results arrive through refreshData and appendData. Both
 * keep an empty bean at index 0 of items, so adapter positions index items directly.
 * getDataViewType marks position 0 as the total row, and onBindDataViewHolder binds that row from
 * totalAmount rather than from items. appendData drops entries whose id is already shown before
 * inserting them.
 */
package com.bralefen.fansgroup.bonusdetail

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bralefen.R
import com.bralefen.main.feed.AdapterLoadingView
import com.bralefen.main.feed.FeedViewHolder
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.StringUtils

class FansBonusDetailAdapter(listener: AdapterLoadingView.Listener?, context: Context?) : RecyclerListViewWrapper.RefreshAdapter<FansBonusDetailBean, FansBonusDetailBean>(listener, context) {
    /**
     * Index 0 holds an empty placeholder bean whenever the list is non-empty, so getDataCount
     * counts the total row too: 3 bonus entries give a count of 4.
     */
    private val items: ArrayList<FansBonusItemBean> = ArrayList()

    /**
     * Set only by refreshData; appended pages never change it.
     */
    private var totalAmount: String = "0"

    override fun getDataCount(): Int {
        return items.size
    }

    override fun onCreateDataViewHolder(parent: ViewGroup?, viewType: Int): FeedViewHolder {
        return when (viewType) {
            // viewType comes from getDataViewType, so only position 0 gets the total holder;
            // parent!! throws if a null parent is passed.
            TYPE_TOTAL -> BonusDetailTotalViewHolder.create(parent!!)
            else -> BonusDetailItemViewHolder.create(parent!!)
        }
    }

    /**
     * A null bean or an empty list leaves the shown rows and total untouched, so a refresh that
     * returns nothing keeps the old rows. total_amount!! throws if the bean carries a null total.
     */
    override fun refreshData(bean: FansBonusDetailBean?) {
        if (bean == null) {
            return
        }
        val beans = bean.list
        if (beans != null && beans.isNotEmpty()) {
            totalAmount = bean.total_amount!!
            items.clear()
            // placeholder for the total row at position 0
            items.add(FansBonusItemBean())
            items.addAll(beans)
            notifyDataSetChanged()
        }
    }

    override fun appendData(bean: FansBonusDetailBean?) {
        if (bean == null) {
            return
        }
        val beans = bean.list
        if (beans != null && beans.isNotEmpty()) {
            // Captured before mergeDistinct or addAll add anything, so the inserted range starts
            // after the rows already present.
            val start = itemCount
            val wasEmpty = items.isEmpty()
            // Removes ids already in items from beans itself, so beans.size below is the number of
            // new rows: with items [placeholder, id1, id2] and beans [id2, id3], beans shrinks to
            // [id3] and one row is inserted. If every id repeats, beans ends empty and a
            // zero-length insert is notified.
            mergeDistinct(items, beans)
            items.addAll(beans)
            // When items was empty, mergeDistinct also added the placeholder, so a range insert of
            // beans.size would miss the total row; a full change notification covers both.
            if (wasEmpty) {
                notifyDataSetChanged()
            } else {
                notifyItemRangeInserted(start, beans.size)
            }
        }
    }

    // removes from smallList the items whose id is already present
    private fun mergeDistinct(bigList: ArrayList<FansBonusItemBean>?, smallList: ArrayList<FansBonusItemBean>?) {
        if (bigList == null || smallList == null || smallList.size == 0) {
            return
        }
        if (bigList.size == 0) {
            // placeholder for the total row at position 0
            bigList.add(FansBonusItemBean())
        }
        val set = HashSet<String>()
        for (bean in bigList) {
            bean?.id?.let {
                set.add(it)
            }
        }
        val iterator = smallList.iterator()
        while (iterator.hasNext()) {
            val bean = iterator.next()
            // Beans with no id are always kept, so they are never deduplicated.
            val id = bean?.id ?: continue
            if (set.contains(id)) {
                iterator.remove()
                continue
            }
            // Recording each kept id also removes later repeats within the same page.
            set.add(id)
        }
    }

    override fun onBindDataViewHolder(holder: FeedViewHolder?, pos: Int) {
        // pos is compared with TYPE_TOTAL; this matches the total row only because that constant's
        // value 0 is also the total row's position from getDataViewType.
        when (pos) {
            TYPE_TOTAL -> {
                (holder as BonusDetailTotalViewHolder).bind(totalAmount)
                return
            }
            else -> {
                (holder as BonusDetailItemViewHolder).bind(items[pos])
            }
        }
    }

    override fun getDataViewType(position: Int): Int {
        return if (position == 0) {
            TYPE_TOTAL
        } else TYPE_ITEM
    }

    class BonusDetailTotalViewHolder(itemView: View?) : FeedViewHolder(itemView) {

        companion object {
            /**
             * Inflated with a null root, so layout params from the XML are not applied; init sets
             * full-width, 60dp-high params instead.
             */
            fun create(parent: ViewGroup) = BonusDetailTotalViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.bonus_detail_total_item, null))
        }

        private var totalText: TextView? = null

        init {
            val layoutParam = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(60f))
            itemView?.layoutParams = layoutParam
            totalText = itemView?.findViewById(R.id.detail_total)
        }

        fun bind(total: String) {
            // The total string is put into the formatted tip resource exactly as received, without
            // parsing it as a number.
            totalText?.text = StringUtils.getString(R.string.bonus_detail_total_tip, total)
        }
    }

    class BonusDetailItemViewHolder(itemView: View?) : FeedViewHolder(itemView) {
        companion object {
            fun create(parent: ViewGroup) = BonusDetailItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.bonus_detail_item, null))
        }

        private var dateText: TextView? = null
        private var amountText: TextView? = null

        init {
            // Item rows are fixed at 40dp high, against 60dp for the total row.
            val layoutParam = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(40f))
            itemView?.layoutParams = layoutParam
            dateText = itemView?.findViewById(R.id.detail_date)
            amountText = itemView?.findViewById(R.id.detail_count)
        }

        fun bind(beanItem: FansBonusItemBean?) {
            // A null bean returns early, so a recycled holder keeps showing the texts it had
            // before.
            beanItem ?: return
            dateText?.text = beanItem.create_time
            amountText?.text = StringUtils.getString(R.string.room_game_rank_social_amount_label, beanItem.amount)
        }
    }

    companion object {
        const val TYPE_TOTAL = 0
        const val TYPE_ITEM = 1
    }

}
