package com.bralefen.feeds.banner

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.bralefen.feeds.R
import com.engine.glide.GlideImageLoader

/**
 * The banner row of a feed list (layout item_activity_banner_feed): one picture per banner page in
 * the row's banner_pages, each reported once shown (the exposure hands it, with its page, to the
 * list's listener; a page is reported again only after its ten seconds, BannerItem.isAllowReport).
 */
class BannerViewHolder(private val view: View, private val exposure: Exposure?) {

    interface Exposure {
        fun onExposure(item: BannerItem, position: Int)
    }

    var items: List<BannerItem> = emptyList()
        private set

    fun setData(list: List<BannerItem>) {
        items = list
        val pages = view.findViewById<LinearLayout>(R.id.banner_pages) ?: return
        pages.removeAllViews()
        list.forEachIndexed { position, item ->
            val image = ImageView(view.context).apply {
                scaleType = ImageView.ScaleType.CENTER_CROP
                contentDescription = item.name
            }
            pages.addView(image, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f))
            GlideImageLoader.getInstance().loadImage(item.image, image)
            if (item.isAllowReport()) {
                item.reportExposure()
                exposure?.onExposure(item, position)
            }
        }
    }

    fun setItems(list: List<BannerItem>) = setData(list)
}

/** The banner holder over a row's view. */
fun bannerViewHolder(view: View, exposure: BannerViewHolder.Exposure?): BannerViewHolder =
    BannerViewHolder(view, exposure)

fun createBannerViewHolder(view: View, exposure: BannerViewHolder.Exposure?): BannerViewHolder =
    BannerViewHolder(view, exposure)

@JvmName("createBannerViewHolderOnView")
fun View.createBannerViewHolder(exposure: BannerViewHolder.Exposure?): BannerViewHolder =
    BannerViewHolder(this, exposure)
