/*
 * Shows a dismissible introduction panel for a live anchor, built from a PrepareLiveInfo passed in
 * the fragment arguments: a muted, looping video over a cover image, an optional level label and
 * an introduction text. Once the view exists, it fills these widgets, reports one exposure and
 * starts two coroutines on the fragment lifecycle. One closes the panel after ten seconds, and the
 * other closes it when the nearest ScreenLandLisenter emits true. Closing removes the fragment and
 * posts LiveIntroduceCloseEvent, while tapping the video opens an inner H5 page.
 */
package com.bralefen.detail.watch.live.biz.introduce

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.BundleCompat
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.lifecycleScope
import com.engine.glide.GlideImageLoader
import com.bralefen.R
import com.bralefen.base.BaseFragment
import com.bralefen.detail.watch.live.ScreenLandLisenter
import com.bralefen.detail.watch.live.biz.introduce.event.LiveIntroduceCloseEvent
import com.bralefen.feeds.NewReportEvent
import com.bralefen.finder.event.FinderEvents
import com.bralefen.finder.event.FinderEventsManager
import com.bralefen.live.prepare.bean.PrepareLiveInfo
import com.bralefen.manager.EventBusManager
import com.bralefen.play.BralefenPlayView
import com.bralefen.utils.JumpUtils
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class LiveBizIntroduceFragment : BaseFragment(), HasDefaultViewModelProviderFactory {

    /**
     * Hides the cover and placeholder only when the first frame renders, so the still images stay
     * visible while the video loads.
     */
    private val playStateListener by lazy {
        object : BralefenPlayView.OnPlayStateListener {

            override fun onSeekCompelete() {
            }

            override fun onPlayFirstFrame() {
                coverImage?.visibility = View.GONE
                placeholderImage?.visibility = View.GONE
            }

            override fun onPlayCompelete() {
            }

            override fun onVideoSizeChanged(width: Int, height: Int) {
            }

            override fun onBufferingStart() {
            }

            override fun onBufferingStop() {
            }

            override fun onError(what: Int, extra: Int) {
                "onError what : $what  extra : $extra".let { info ->
                    // the message is built but not logged
                }
            }

            override fun onProgress(duration: Int, position: Int) {
            }
        }
    }

    private var coverImage: ImageView? = null
    private var placeholderImage: ImageView? = null

    /**
     * Walks up the parent fragment chain to the first ScreenLandLisenter and falls back to the
     * host activity. If neither implements it, the value is null and no state-driven close
     * happens.
     */
    private val screenLandListener: ScreenLandLisenter? by lazy {
        var findParent = parentFragment
        while (findParent != null && findParent !is ScreenLandLisenter) {
            findParent = findParent.parentFragment
        }

        (findParent as? ScreenLandLisenter) ?: (activity as? ScreenLandLisenter)
    }

    /**
     * Reads the value that newInstance stored. requireArguments throws if the fragment has no
     * arguments, and the value is null if the key is absent.
     */
    private val liveInfo:PrepareLiveInfo?by lazy {
        BundleCompat.getParcelable(requireArguments(), KEY_LIVE_INFO, PrepareLiveInfo::class.java)
    }

    private fun initView(root: View) {

        coverImage = root.findViewById(R.id.iv_cover)
        placeholderImage = root.findViewById(R.id.iv_placeholder)
        coverImage?.let {
            "cover url : ${liveInfo?.video?.cover}  , playurl : ${liveInfo?.video?.mp4}".let { info ->
                // the message is built but not logged
            }
            // A missing cover URL is passed as an empty string rather than skipping the load.
            GlideImageLoader.getInstance().loadImage(liveInfo?.video?.cover ?: "", it)
        }

        val surface = root.findViewById<BralefenPlayView>(R.id.play_view)!!
        surface.setPlayUrl(liveInfo?.video?.mp4)
        surface.setLoop(true)
        surface.setMute(true)
        surface.setOnPlayStateListener(playStateListener)
        surface.setOnClickListener { onPlayerClick(it) }
        val level = root.findViewById<TextView>(R.id.tv_level)!!
        // A null liveInfo, a null level and an empty level all hide the label.
        if (liveInfo?.level.isNullOrEmpty()) {
            level.visibility = View.GONE
        } else {
            level.visibility = View.VISIBLE
            level.text = liveInfo?.level
        }
        val content = root.findViewById<TextView>(R.id.tv_introduce)!!
        // Falls back to userSign when the introduction is null or empty. For example,
        // liveIntroduce "" with userSign null gives an empty text.
        content.text = if ((liveInfo?.liveIntroduce?.length ?: 0) > 0) {
            liveInfo?.liveIntroduce
        } else {
            liveInfo?.userSign ?: ""
        }
        root.findViewById<ImageView>(R.id.iv_close)!!.setOnClickListener { onCloseClick(it) }
    }

    private fun onPlayerClick(view: View) {
        // Appends the exposure source and the dot value to the scheme with "&"; a missing dot is
        // sent as an empty value.
        val jumpUrl =
            "${liveInfo?.scheme}&from=${FinderEvents.DynamicExposureFrom.anchorIntroduction}&dot=${liveInfo?.video?.dot ?: ""}"
        JumpUtils.H5Inner
            .url(jumpUrl)
            .start(requireContext())
    }

    private fun onCloseClick(view: View) {
        closeIntroduce()
    }

    /**
     * Runs on every view creation, so a recreated view reports again.
     */
    private fun reportExposure() {
        FinderEventsManager.reportDynamicExposure(
            FinderEvents.DynamicExposureFrom.anchorIntroduction,
            liveInfo?.video?.relateId ?: ""
        )
        NewReportEvent
            .report("pre", liveInfo?.video?.dot ?: "")
    }

    private fun handleFlag(portrait: Boolean) {
        // Only true closes the panel; false is ignored.
        if (portrait) closeIntroduce()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_live_biz_introduce, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
        reportExposure()
        // Bound to the fragment lifecycle, so this is cancelled if the fragment is destroyed
        // before the ten seconds pass.
        lifecycleScope.launch {
            delay(10_000)
            closeIntroduce()
        }
        lifecycleScope.launch {
            // Collects until the lifecycle ends, and every true value leads to closeIntroduce.
            screenLandListener?.getScreenLandState()?.collect {
                handleFlag(it)
            }
        }

    }

    fun closeIntroduce() {
        // commitAllowingStateLoss lets the removal go through even after the host has saved its
        // state, such as when the timer fires in the background.
        parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        EventBusManager.getInstance().getEventBus().post(LiveIntroduceCloseEvent(true))
    }

    /**
     * Removes the fragment without posting LiveIntroduceCloseEvent, so subscribers are not told.
     */
    fun removeFromParent() {
        parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
    }

    companion object {
        private const val KEY_LIVE_INFO = "key_live_info"

        fun newInstance(prepareLiveInfo: PrepareLiveInfo): LiveBizIntroduceFragment {
            return LiveBizIntroduceFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(KEY_LIVE_INFO,prepareLiveInfo)
                }
            }
        }
    }

}
