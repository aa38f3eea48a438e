package com.bralefen.profile.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.bean.AchievementMedalListBean
import com.bralefen.utils.DisplayUtils
import com.engine.imageloader.FrescoImageLoader

/**
 * The row of medal icons on the me page and the profile: each icon is [widthDp] x [heightDp], with
 * [spaceDp] between icons.
 */
class AchievementAdapter(
    context: Context?,
    private val widthDp: Int,
    private val heightDp: Int,
    private val spaceDp: Int
) : RecyclerView.Adapter<AchievementAdapter.MedalHolder>() {

    private val medals = ArrayList<AchievementMedalListBean.Medal>()

    /** Replaces the shown medals. */
    fun setData(list: List<AchievementMedalListBean.Medal>) {
        medals.clear()
        medals.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = medals.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MedalHolder {
        val context = parent.context
        val icon = ImageView(context)
        val params = RecyclerView.LayoutParams(DisplayUtils.dip2px(context, widthDp.toFloat()),
            DisplayUtils.dip2px(context, heightDp.toFloat()))
        params.rightMargin = DisplayUtils.dip2px(context, spaceDp.toFloat())
        icon.layoutParams = params
        return MedalHolder(icon)
    }

    override fun onBindViewHolder(holder: MedalHolder, position: Int) {
        val medal = medals[position]
        holder.icon.contentDescription = medal.name
        FrescoImageLoader.getInstance().displayImage(holder.icon, medal.icon ?: "", "medal")
    }

    class MedalHolder(val icon: ImageView) : RecyclerView.ViewHolder(icon)
}
