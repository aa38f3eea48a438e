package com.bralefen.views.emojiedit.liveflyscreenview

import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * The fly-screen kinds of LiveFlyScreenViewNew's row, one word each; the checked one is marked.
 * A tap checks that kind and makes it FlyCommentManager's choice.
 */
class LiveFlyScreenAdapter : RecyclerView.Adapter<LiveFlyScreenAdapter.Holder>() {

    /** Told when the fly-screen list was loaded into the row. */
    interface Listener {
        fun onDataLoaded()
    }

    private var data: List<FlyBean> = emptyList()
    private var listener: Listener? = null

    class Holder(val textView: TextView) : RecyclerView.ViewHolder(textView)

    fun setData(list: List<FlyBean>) {
        data = list
        notifyDataSetChanged()
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    override fun getItemCount(): Int = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = TextView(parent.context).apply {
            gravity = Gravity.CENTER
            setPadding(24, 12, 24, 12)
        }
        return Holder(view)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val fly = data[position]
        holder.textView.text = fly.name
        holder.textView.setTextColor(if (fly.isCheck) Color.parseColor("#FF3B6F") else Color.DKGRAY)
        holder.textView.setOnClickListener {
            val index = holder.adapterPosition
            if (index == RecyclerView.NO_POSITION) return@setOnClickListener
            data.forEachIndexed { i, item -> item.isCheck = i == index }
            val check = FlyScreenCheckBean().apply {
                mFlyBean = data[index]
                this.position = index
            }
            FlyCommentManager.getInstance().setFlyScreenCheckBean(check)
            FlyCommentManager.getInstance().notifyFlyScreenCheckChanged(check)
            notifyDataSetChanged()
        }
    }
}
