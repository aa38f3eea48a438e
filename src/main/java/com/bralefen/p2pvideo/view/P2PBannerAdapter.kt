package com.bralefen.p2pvideo.view

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup
import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.p2pvideo.bean.Banner

/**
 * The pages of the 1v1 list's looping banners ([BannerView], [FeedBannerView]): each page shows a
 * banner's picture. The banners repeat 401 times, so the views can start at banner count x 200 and
 * be swiped both ways; they jump back to that page before the last one.
 */
class P2PBannerAdapter(private val context: Context) : PagerAdapter() {

    /** What the banner views tell their listeners; they add their own members. */
    interface Listener

    private val banners = ArrayList<Banner>()
    private var listener: Listener? = null
    private var scaleType: ScalingUtils.ScaleType? = null

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    fun setBanners(list: List<Banner>) {
        banners.clear()
        banners.addAll(list)
        notifyDataSetChanged()
    }

    /** How each banner's picture fits its page (the list's top banner fits it inside). */
    fun setScaleType(type: ScalingUtils.ScaleType) {
        scaleType = type
        notifyDataSetChanged()
    }

    /** The banner at a real (not repeated) position. */
    fun getBanner(position: Int): Banner = banners[position]

    override fun getCount(): Int = banners.size * REPEAT

    override fun isViewFromObject(view: View, item: Any): Boolean = view === item

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val image = SimpleDraweeView(context)
        scaleType?.let { image.hierarchy.actualImageScaleType = it }
        FrescoImageLoader.getInstance().loadImage(image, banners[position % banners.size].image)
        container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return image
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        container.removeView(item as View)
    }

    companion object {
        private const val REPEAT = 401
    }
}
