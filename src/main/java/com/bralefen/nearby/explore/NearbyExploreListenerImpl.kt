/*
 * Routes taps on nearby explore feed items to the right destination. Live cards go to the injected
 * nearby interface together with the current live list, read through currLiveList at click time,
 * plus a fixed source label and the exposure position. Banners and ads open their schema through
 * the in-app H5 opener. Location results are passed on to onLocationPermission on the main thread.
 * Every call through InjectHelper.nearbyInterface is a safe call, so nothing happens while that
 * interface is null.
 */
package com.bralefen.nearby.explore

import android.app.Activity
import android.content.Context
import android.view.View
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.jump.JumpActivityUtils
import com.bralefen.main.exploretag.nearby.CityIconManager
import com.bralefen.nearby.InjectHelper
import com.bralefen.nearby.NearbyInterface
import com.bralefen.thread.ThreadUtils
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.JumpUtils

internal class NearbyExploreListenerImpl(
    private val currLiveList: () -> List<LiveFeed>,
    private val onLocationPermission: (Boolean) -> Unit
) : NearbyExploreAdapter.Listener {
    override fun onLiveBigClick(view: View, liveBig: SealedNearbyExploreItem.LiveBig, exposurePosition: Int) {
        // Called on each click instead of being stored, so the play list matches the items shown
        // at that moment.
        val currentLivePlayList = currLiveList()
        InjectHelper.nearbyInterface?.showLiveBig(view.context, liveBig, currentLivePlayList, "发现", exposurePosition)
    }

    override fun onBannerClick(view: View, banner: SealedNearbyExploreItem.Banner, position: Int) {
        // A logged-out user is sent to login instead of the banner target; if the view's context
        // is not an Activity, the click is dropped through the return.
        if (!UserUtilsLite.isLogin()) {
            ((view.context) as? Activity)?.let {
                JumpActivityUtils.jumpToLogin(it)
            } ?: return
        } else {
            val schema = banner.schema
            jumpToSchema(schema, view.context)
        }
    }

    override fun onPictureClick(view: View, pic: SealedNearbyExploreItem.Picture) {
        InjectHelper.nearbyInterface?.showPicture(view.context, pic)
    }

    override fun onLiveSmallClick(
        view: View,
        liveSmall: SealedNearbyExploreItem.LiveSmall,
        exposurePosition: Int
    ) {
        val currentLivePlayList = currLiveList()
        InjectHelper.nearbyInterface?.showLiveSmall(view.context, liveSmall, currentLivePlayList, "发现", exposurePosition)
    }

    /**
     * Unlike banners, ads open their schema without checking login.
     */
    override fun onAdClick(view: View, ad: SealedNearbyExploreItem.Ads) {
        val schema = ad.schema
        jumpToSchema(schema, view.context)
    }

    /**
     * Only the success flag is forwarded; the location bean is ignored here.
     */
    override fun onLocationResult(location: CityIconManager.CityIconBean?, isSuccess: Boolean) {
        ThreadUtils.runOnMain {
            onLocationPermission(isSuccess)
        }
    }

    private fun jumpToSchema(schema: String, context: Context) {
        JumpUtils.H5Inner.create(schema).open(context)
    }
}
