package com.bralefen.fansgroup.tasks

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.bralefen.fansgroup.R
import com.bralefen.fansgroup.tasks.usecase.TaskGifts
import com.bralefen.fansgroup.tasks.usecase.TaskGiftItem

/** The row of gifts that count for the tasks; a tap on a gift sends it (the listener's onGiftClick). */
class TaskGiftViewHolder(view: View, private val listener: OnGiftSendClick) : TaskListItemViewHolder(view) {

    interface OnGiftSendClick {
        fun onGiftClick(view: View, gift: TaskGiftItem)
    }

    companion object {
        val layoutId = R.layout.item_fans_group_task_gifts
    }

    private val giftsView: LinearLayout = view.findViewById(R.id.task_gifts)

    fun bind(gifts: TaskGifts) {
        giftsView.removeAllViews()
        val inflater = LayoutInflater.from(itemView.context)
        for (gift in gifts.giftItems) {
            val item = inflater.inflate(R.layout.item_fans_group_task_gift, giftsView, false)
            item.findViewById<TextView>(R.id.task_gift_name).text = gift.giftName
            item.findViewById<TextView>(R.id.task_gift_price).text =
                itemView.context.getString(R.string.fans_task_gift_price, gift.price)
            item.setOnClickListener { listener.onGiftClick(it, gift) }
            giftsView.addView(item)
        }
    }
}
