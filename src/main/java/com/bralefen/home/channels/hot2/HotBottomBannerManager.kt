/*
 * Shows and hides a bottom banner from a HotBottomBannerBean. bindViews must run first: showBanner
 * force-unwraps bannerImage and throws if it was not bound. Each showBanner rebinds the close and
 * image click listeners to the given bean. Both clicks report the banner as dismissed to
 * InjectHelper.hotInterface and hide it, and log any thrown error.
 */
package com.bralefen.home.channels.hot2

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.engine.glide.GlideImageLoader
import com.engine.logfile.LogManagerLite
import com.bralefen.home.R
import com.bralefen.home.channels.hot.HotBottomBannerBean
import com.bralefen.home.channels.hot.InjectHelper
import com.bralefen.utils.JumpUtils

class HotBottomBannerManager {

    private var bannerView: View? = null
    private var bannerLayout: RelativeLayout? = null
    private var bannerImage: ImageView? = null
    private var closeView: ImageView ? = null

    private fun onCloseClick(data: HotBottomBannerBean, holder: HotBottomBannerManager, view: View){
        try {
            val hotService = InjectHelper.hotInterface
            // With no hot service injected, the banner is still hidden.
            hotService?.onBannerDismissed(data)
            holder.setBannerVisibility(View.GONE)
        } catch (e: Throwable) {
            LogManagerLite.getInstance().log("HotBannerManager", "onHotBannerMessageReceived--clickClose--err:" + e.message)
        }
    }

    private fun onImageClick(data: HotBottomBannerBean, holder: HotBottomBannerManager, view: View){
        try {
            // If the jump throws, the dismiss report and hiding are skipped and only the error is
            // logged.
            JumpUtils.H5Inner.url(data.schema).start(view.context)
            val hotService = InjectHelper.hotInterface
            hotService?.onBannerDismissed(data)
            holder.setBannerVisibility(View.GONE)
        } catch (e: Throwable) {
            LogManagerLite.getInstance().log("HotBannerManager", "onHotBannerMessageReceived--clickImg--err:" + e.message)
        }
    }

    fun bindViews(view: View) {
        bannerView = view.findViewById(R.id.bottom_banner_container)
        bannerLayout = view.findViewById(R.id.bottom_banner_layout)
        closeView = view.findViewById(R.id.bottom_banner_close)
        bannerImage = view.findViewById(R.id.bottom_banner_image)
    }

    /**
     * The bean is not used; hiding is unconditional.
     */
    fun hideBanner(pushUrgentBean: HotBottomBannerBean) {
        setBannerVisibility(View.GONE)
    }

    fun showBanner(pushUrgentBean: HotBottomBannerBean) {
        setBannerVisibility(View.VISIBLE)
        GlideImageLoader.getInstance()
            .loadImage(pushUrgentBean.image, bannerImage!!, null, 0, 0)
            closeView?.setOnClickListener {
                onCloseClick(pushUrgentBean, this, it)
            }

            bannerLayout?.setOnClickListener {
                onImageClick(pushUrgentBean, this, it)
            }
    }

    /**
     * Only bannerLayout's visibility changes; bannerView is left as it is.
     */
    fun setBannerVisibility(visibility: Int){
        bannerLayout?.visibility = visibility
    }

}
