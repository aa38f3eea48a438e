/*
 * Shows a growing log of time-stamped lines, each row built in code as a text view rather than
 * inflated. addItem appends a line and scrolls to it, and clear empties the log. Each line is
 * rendered from HTML and gets one of two backgrounds depending on its level.
 */
package com.bralefen.guard.dialog.yuanzheng

import android.text.Html
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.resources.R
import com.bralefen.resources.utils.Resource
import com.bralefen.views.AutoScrollRecyclerView

class RandomExpeditionOnGongDescAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    private val items = mutableListOf<OnGongItemData>()

    /**
     * Converted from dp once, when the adapter is created, and reused for every row.
     */
    private var paddingHorizontal: Int = Resource.dpToPx(10)
    private var paddingVertical: Int = Resource.dpToPx(5)

    fun clear(){
        items.clear()
        notifyDataSetChanged()
    }

    /**
     * Refreshes every row, then scrolls to the last index so the newest line is visible. For
     * example, with 3 lines an add gives size 4 and scrolls to index 3. A null recyclerView skips
     * the scroll.
     */
    fun addItem(item: OnGongItemData, recyclerView: AutoScrollRecyclerView?){
        items.add(item)
        notifyDataSetChanged()
        //设置recyclerView 滑动到底部
        recyclerView?.layoutManager?.scrollToPosition(items.size - 1)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemHolder = holder as ItemViewHolder
        itemHolder.bind(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Full-width row with 12dp text and 2dp of extra line spacing.
        val itemView = AppCompatTextView(parent.context)
        itemView.layoutParams = RecyclerView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        itemView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
        itemView.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical)
        itemView.setLineSpacing(Resource.dpToPxFloat(2f), 1f)
        itemView.setTextColor(ContextCompat.getColor(itemView.context, R.color.on_gong_desc_text))
        return ItemViewHolder(itemView)
    }


    inner class ItemViewHolder(private val text: TextView) : RecyclerView.ViewHolder(text) {

        fun bind(itemData: OnGongItemData) {
            // Time and message are joined with a space and parsed as HTML, so either one may carry
            // markup.
            text.text = Html.fromHtml("${itemData.time} ${itemData.message}")
            // Both branches set a background, so a recycled row never keeps the previous item's
            // background. Only level 1 gets the distinct one.
            if (itemData.level == 1) {
                text.setBackgroundResource(R.drawable.on_gong_desc_bg_level_one)
            }else {
                text.setBackgroundResource(R.drawable.on_gong_desc_bg)
            }
        }
    }
}
