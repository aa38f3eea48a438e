package com.bralefen.mytask.view

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bralefen.mytask.bean.NewMissionBean
import com.bralefen.mytask.bean.TaskRewardBean
import com.engine.glide.GlideImageLoader

/**
 * One received (or previewed) reward of a task dialog: its picture, its name with the count, and
 * its description below.
 */
open class GetRewardMultiView(context: Context?) : LinearLayout(context) {

    protected val iconView: ImageView
    protected val titleView: TextView
    protected val descView: TextView

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        val density = resources.displayMetrics.density
        val pad = (8 * density).toInt()
        setPadding(pad, pad, pad, pad)
        iconView = ImageView(context)
        addView(iconView, LayoutParams((56 * density).toInt(), (56 * density).toInt()))
        titleView = TextView(context).apply {
            setTextColor(Color.parseColor("#333333"))
            textSize = 13f
            gravity = Gravity.CENTER
        }
        addView(titleView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        descView = TextView(context).apply {
            setTextColor(Color.parseColor("#999999"))
            textSize = 11f
            gravity = Gravity.CENTER
        }
        addView(descView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    fun bindRewardItem(item: TaskRewardBean.RewardItem?) {
        show(item?.icon, item?.title, item?.desc, item?.num ?: 0)
    }

    fun bindAwardItem(item: NewMissionBean.AwardItem?) {
        show(item?.icon, item?.title, item?.desc, item?.num ?: 0)
    }

    fun bindSubAwardItem(item: NewMissionBean.SubStageItem.SubAwardItem?) {
        show(item?.icon, item?.title, item?.desc, item?.num ?: 0)
    }

    /** The name gets "x count" when more than one was given; an empty description is hidden. */
    protected fun show(icon: String?, title: String?, desc: String?, num: Int) {
        if (TextUtils.isEmpty(icon)) {
            iconView.setImageDrawable(null)
        } else {
            GlideImageLoader.getInstance().displayImage(icon, iconView)
        }
        titleView.text = if (num > 1) "${title ?: ""} x$num" else title ?: ""
        descView.text = desc ?: ""
        descView.visibility = if (TextUtils.isEmpty(desc)) GONE else VISIBLE
    }
}
