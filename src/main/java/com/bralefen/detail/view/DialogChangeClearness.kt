package com.bralefen.detail.view

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.compose.runtime.internal.StabilityInferred
import com.bralefen.R
import com.bralefen.baseui.R.drawable
import com.bralefen.baseui.R.style
import com.bralefen.bean.LiveStreamInfoBean
import com.bralefen.utils.DisplayUtils

/**
 * Bottom dialog that lists stream options as rows, each showing a LiveStreamInfoBean title.
 * Tapping a row passes its bean to the DialogClickListener and closes the dialog. setData can be
 * called before or after the dialog is created: until onCreate has found listContainer it only
 * stores the list, and onCreate applies the stored list once the views exist.
 */
@StabilityInferred(parameters = 0)
class DialogChangeClearness(context: Context) : Dialog(
    context, style.BaseDialog
), View.OnClickListener {
    private var streams: ArrayList<LiveStreamInfoBean>? = null

    private var listContainer: LinearLayout? = null
    private var closeButton: View? = null
    private var clickListener: DialogClickListener? = null


    /**
     * Rebuilds every row on each call. Before onCreate, listContainer is null, so the list is only
     * stored.
     */
    fun setData(streams: ArrayList<LiveStreamInfoBean>?) {
        this.streams = streams
        val view: View? = listContainer
        if (view != null) {
            listContainer!!.removeAllViews()
            if (streams == null) {
                return
            }
            val count = streams.size
            for (i in streams.indices) {
                val liveStreamInfoBean = streams.get(i)

                // The row is inflated without a parent, so its size comes from the explicit
                // MATCH_PARENT by 50dp params given to addView.
                @SuppressLint("InflateParams") val itemView =
                    View.inflate(context, R.layout.item_change_clearness, null)
                if (itemView != null) {
                    val qTitle = itemView.findViewById<TextView?>(R.id.tv_title)
                    val container = itemView.findViewById<RelativeLayout?>(R.id.rl_container)
                    // Rows get rounded ends by position. Example: 1 row uses single, 2 rows use
                    // first and last, and 3 rows use first, middle and last.
                    if (i == 0) {
                        if (count > 1) {
                            container?.setBackgroundResource(drawable.bg_item_first)
                        } else {
                            container?.setBackgroundResource(drawable.bg_item_single)
                        }
                    } else if (i == count - 1) {
                        container?.setBackgroundResource(drawable.bg_item_last)
                    } else {
                        container?.setBackgroundResource(drawable.bg_item_middle)
                    }
                    qTitle?.setText(liveStreamInfoBean.title)
                    // The bean is stored as the tag so that onClick can recover which option was
                    // chosen.
                    itemView.setTag(liveStreamInfoBean)
                    itemView.setOnClickListener(this)

                    val lp =
                        LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(50f))
                    listContainer!!.addView(itemView, lp)
                }
            }
        }
    }

    fun setDialogClickListener(listener: DialogClickListener?) {
        this.clickListener = listener
    }

    /**
     * The dialog closes on any click, even when the view's tag is not a stream bean or no listener
     * is set.
     */
    override fun onClick(v: View?) {
        if (v != null && v.getTag() != null && v.getTag() is LiveStreamInfoBean) {
            val info = v.getTag() as LiveStreamInfoBean
            if (clickListener != null) {
                clickListener!!.onClearnessSelected(info)
            }
        }
        dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_change_clearness)
        setCanceledOnTouchOutside(true)
        val window = getWindow()!!
        val layoutParams = window.getAttributes()
        // Both orientation branches below replace this width.
        layoutParams.width = DisplayUtils.getScreenWidth()

        // Portrait fills the screen width; landscape uses a fixed 321dp. Both sit at the bottom
        // with content height.
        if (context.getResources().getConfiguration().orientation
            == Configuration.ORIENTATION_PORTRAIT
        ) { //竖屏
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams.gravity = Gravity.BOTTOM
        } else {
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            layoutParams.width = DisplayUtils.dpToPx(321f)
            layoutParams.gravity = Gravity.BOTTOM
        }
        window.setAttributes(layoutParams)
        closeButton = findViewById<View?>(R.id.close_button)
        listContainer = findViewById<LinearLayout?>(R.id.list_container)
        if (closeButton != null) {
            closeButton!!.setOnClickListener(View.OnClickListener { dismiss() })
        }
        findViewById<View>(R.id.cancel_button).setOnClickListener(View.OnClickListener { dismiss() })
        // Shows a list that was passed to setData before the views existed.
        if (streams != null) {
            setData(streams)
        }
    }

    interface DialogClickListener {
        fun onClearnessSelected(info: LiveStreamInfoBean)
    }
}
