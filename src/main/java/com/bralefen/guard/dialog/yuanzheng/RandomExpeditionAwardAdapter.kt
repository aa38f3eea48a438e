/*
 * Shows expedition rewards as icon-and-name cells and reports taps on an icon to an optional
 * listener. setDatas replaces the whole list and refreshes every row. onBindViewHolder passes the
 * row index to the holder, which keeps it and reads the reward from the shared list both when
 * binding and when its icon is clicked.
 */
package com.bralefen.guard.dialog.yuanzheng

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.engine.glide.GlideImageLoader
import com.bralefen.R
import com.bralefen.utils.StringUtilsLite

class RandomExpeditionAwardAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Starts empty. setDatas can replace it with null, and then getItemCount reports 0.
     */
    private var datas: MutableList<RandomExpeditionRewardInfo>? = mutableListOf()
    private var listener: OnItemClickListener? = null

    override fun getItemCount(): Int {
       return datas?.size ?: 0
    }

    fun setDatas(datas : MutableList<RandomExpeditionRewardInfo>?) {
        this.datas = datas
        notifyDataSetChanged()
    }

    /**
     * Passing null leaves icons clickable, but taps then do nothing.
     */
    fun setListener(listener: OnItemClickListener?) {
        this.listener = listener
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ItemHolder).bind(position)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val t = View.inflate(parent.getContext(), R.layout.layout_guard_hundred_expedition_award_item, null)
        return ItemHolder(t)
    }


    fun interface OnItemClickListener {
        fun onItemClick(awardInfo: RandomExpeditionRewardInfo)
    }

    private inner class ItemHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        private val image: ImageView = itemView.findViewById(R.id.award_icon)
        private val title: TextView = itemView.findViewById(R.id.award_name)
        /**
         * Set by bind, so the click handler created once in init reads the reward of the row
         * currently bound to this holder.
         */
        private var position = 0

        init {
            image.setOnClickListener { view: View? ->
                val awardInfo = datas!![position]
                if (listener != null) {
                    listener!!.onItemClick(awardInfo)
                }
            }
        }

        fun bind(position: Int) {
            this.position = position
            val awardInfo = datas!![position]
            if (awardInfo != null) {
                GlideImageLoader.getInstance().loadImage(
                    awardInfo.icon,
                    image,
                    GlideImageLoader.ImageFitType.CenterCrop,
                    R.drawable.award_icon_placeholder,
                    R.drawable.award_icon_placeholder
                )
                // The name is shortened through StringUtilsLite.ellipsize with a limit of 5 before
                // display.
                title.setText(StringUtilsLite.ellipsize(awardInfo.name, 5,  true, false))
            }
        }
    }
}
