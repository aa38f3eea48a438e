/*
 * Shows one feed entry as a card built from an inflated layout, with a cover image, nickname,
 * status label, signature and city. bindData stores the entry and fills every view from it. A tap
 * on the cover hands the stored entry to the click callback. onMeasure keeps the container square,
 * with its side equal to the width this view is given.
 */
package com.bralefen.p2pvideo.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.R
import com.bralefen.main.feed.stagged.StaggeredColors
import com.bralefen.p2pvideo.P2PListAdapter
import com.bralefen.p2pvideo.bean.BeanList

class FeedItemView : RelativeLayout {
    private var bean: BeanList? = null
    private var nicknameView: TextView? = null
    private var coverView: SimpleDraweeView? = null
    private var statusView: TextView? = null
    private var clickCallBack: P2PListAdapter.ClickCallBack? = null
    private var cityView: TextView? = null
    private var sigView: TextView? = null
    private var container: View? = null

    constructor(context: Context) : super(context) {
        // Inflating with attachToRoot true adds the layout's views as children of this view, so
        // initView has to run afterwards for findViewById to find them.
        LayoutInflater.from(context).inflate(R.layout.item_p2p_hanger, this, true)
        initView()
    }

    fun getClickCallBack(): P2PListAdapter.ClickCallBack? {
        return clickCallBack
    }

    fun setClickCallBack(clickCallBack: P2PListAdapter.ClickCallBack?) {
        this.clickCallBack = clickCallBack
    }

    fun initView() {
        coverView = findViewById<SimpleDraweeView>(R.id.bwd)
        statusView = findViewById(R.id.sl)
        cityView = findViewById(R.id.c5y)
        container = findViewById(R.id.mo)
        sigView = findViewById(R.id.eo)
        nicknameView = findViewById<TextView>(R.id.c0y)
        coverView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // A tap does nothing until an entry has been bound or set and a callback has been
                // assigned.
                if (bean != null && clickCallBack != null) {
                    clickCallBack?.onClick(bean!!)
                }
            }

        })
    }

    fun setBean(bean: BeanList?) {
        this.bean = bean
    }

    fun getBean(): BeanList? {
        return bean
    }

    fun bindData(mBean: BeanList?) {
        bean = mBean
        nicknameView?.setText(bean?.nickname)
        // Status 2 gives the online label and status 1 the busy label. Any other value, including
        // 0 (offline) or a null entry, falls through to the third label.
        if (bean != null && bean?.status == STATUS_ONLINE) {
            statusView?.text = "在线"
        } else if (bean != null && bean?.status == STATUS_BUSY) {
            statusView?.text = "忙碌"
        } else {
            statusView?.text = "勿扰"
        }
        sigView?.text = bean?.sig
        cityView?.text = bean?.city
        coverView?.setBackgroundColor(StaggeredColors.getColor())
        FrescoImageLoader.getInstance().loadImage(coverView, bean?.cover)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // For example, a width spec of 360px resizes the container to 360x360. The params are
        // changed before super.onMeasure so that measuring the children already uses the square
        // size.
        val size = MeasureSpec.getSize(widthMeasureSpec)
        val lp = container?.layoutParams
        lp?.width = size
        lp?.height = size
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * The status codes stay private and are exposed only through these getters; bindData compares
     * each entry's status against them.
     */
    companion object {
        private val STATUS_BUSY = 1
        private val STATUS_OFFLINE = 0
        private val STATUS_ONLINE = 2
        fun getStatusOnline(): Int {
            return STATUS_ONLINE
        }

        fun getStatusBusy(): Int {
            return STATUS_BUSY
        }

        fun getStatusOffline(): Int {
            return STATUS_OFFLINE
        }
    }
}
