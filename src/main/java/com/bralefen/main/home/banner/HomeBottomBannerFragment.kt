/*
 * Shows one bottom banner whose data comes from the fragment's Parcelable arguments, which
 * newInstance writes. Once the view exists, onViewCreated loads the banner picture and wires the
 * image and close button. A click reports type 2 and opens a scheme in the in-app H5 page. A close
 * reports type 1. After either report, HomeBannerHolder is told what happened.
 */
package com.bralefen.main.home.banner

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.compose.runtime.internal.StabilityInferred
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.engine.glide.GlideImageLoader
import com.bralefen.R
import com.bralefen.main.MainActivity
import com.bralefen.utils.JumpUtils
import kotlinx.coroutines.launch

@StabilityInferred(parameters = 0)
class HomeBottomBannerFragment : Fragment() {
    /**
     * Reads the banner on first access and keeps it. It throws if no arguments were set or the key
     * holds nothing, so create the fragment through newInstance.
     */
    private val bannerLazy = lazy {
        requireArguments().getParcelable<HomeBottomBanner>(BUNDLE_KEY_BANNER)!!
    }
    private val homeBanner: HomeBottomBanner
        get() = bannerLazy.value
    /**
     * Is false while detached (activity is null), when the host is not a MainActivity, or when
     * isInPublicRoom gives null.
     */
    private val isOnMainPage: Boolean
        get() {
            return activity?.run {
                (this as? MainActivity)?.isInPublicRoom()
            } ?: false
        }

    private fun reportBanner(homeBottomBanner: HomeBottomBanner, mainType: Int) {
        // The result callback does nothing, so a failed report does not change how the banner
        // behaves.
        HomeBottomBannerReport.request(
            params = LiveBusinessMainParam(scene = homeBottomBanner.scene, type = mainType),
            onResult = {
                Unit
            }
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.layout_home_bottom_banner, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val bannerImage = view.findViewById<ImageView>(R.id.home_bottom_banner_image)
        val closeBtn = view.findViewById<View>(R.id.home_bottom_banner_close)

        fun onBannerClick(view: View) {
            reportBanner(homeBanner, 2)
            // Prefer the public room scheme when it is set and the activity reports it applies
            val openUrl = if (isOnMainPage) {
                // A null or empty scheme_public_room falls back to scheme, even inside the public
                // room.
                when (homeBanner.scheme_public_room.orEmpty()) {
                    "" -> homeBanner.scheme
                    else -> homeBanner.scheme_public_room
                }
            } else {
                homeBanner.scheme
            }
            JumpUtils.H5Inner
                .url(openUrl)
                .start(requireContext())
            // The holder is told only after the jump has been started.
            HomeBannerHolder.onBannerClicked(homeBanner)
        }

        fun onCloseClick(view: View) {
            reportBanner(homeBanner, 1)
            // The fragment does not hide itself here; any reaction to the close happens through
            // the holder.
            HomeBannerHolder.onBannerClosed(homeBanner)
        }
        // This runs in the view lifecycle scope, so it is cancelled with the view. The listeners
        // are attached only after load has returned.
        viewLifecycleOwner.lifecycleScope.launch {
            val imageLoader = GlideImageLoader.instance()
            val imageUrl = homeBanner.pic
            imageLoader.load(imageUrl, bannerImage, placeholder = -1)
            // banner image click
            bannerImage.setOnClickListener(::onBannerClick)
            // close button click
            closeBtn.setOnClickListener(::onCloseClick)
        }
    }

    companion object {

        private const val BUNDLE_KEY_BANNER = "key_home_banner"

        /**
         * This is the only shown way to supply the bundle that bannerLazy requires.
         */
        fun newInstance(homeBottomBanner: HomeBottomBanner): HomeBottomBannerFragment {
            val bundle = Bundle()
            bundle.putParcelable(BUNDLE_KEY_BANNER, homeBottomBanner)
            return HomeBottomBannerFragment().also {
                it.arguments = bundle
            }
        }
    }

}
