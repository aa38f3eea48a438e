package com.bralefen.video.menu

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.main.home.view.VideoDeletePopupMenuNew
import com.bralefen.user.UserUtilsLite

/**
 * The more menu of a dynamic's detail page: the author of the dynamic may delete it (through
 * VideoDeletePopupMenuNew, whose listener hears the result); cancel closes the menu.
 */
class VideoDetailMoreMenu(
    private val activity: Activity,
    private val feed: BaseFocusFeed,
    private val listener: VideoDeletePopupMenuNew.DeleteVideoListener?
) : Dialog(activity) {

    init {
        val own = feed.author?.uid != null && feed.author?.uid == UserUtilsLite.getUserId()
        setContentView(LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            addView(TextView(activity).apply {
                text = "删除"
                gravity = Gravity.CENTER
                visibility = if (own) View.VISIBLE else View.GONE
                setOnClickListener {
                    dismiss()
                    VideoDeletePopupMenuNew().apply {
                        setData(feed.relateid, feed)
                        setDeleteVideoListener(listener)
                        show(activity, null)
                    }
                }
            })
            addView(TextView(activity).apply {
                text = "取消"
                gravity = Gravity.CENTER
                setOnClickListener { dismiss() }
            })
        })
    }
}
