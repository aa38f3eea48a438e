/*
 * Hosts a VoteSurface for a live feed and passes praise, gift, backpack and full-screen particle
 * requests on to it. onCreateView builds the surface and looks up its LivePraiseContainer and
 * PraiseShowListener among the parent fragments or the activity. onViewCreated then attaches the
 * touch handler. The surface is the state every public method goes through, so each of them does
 * nothing while it is null, before the view exists or after onDestroy. A qualifying touch down
 * reports the feed author's uid and asks the container to run the "hb_rain" action.
 */
package com.bralefen.detail.watch.live.biz.upvote

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import com.bralefen.base.BaseFragment
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.detail.gift.model.GiftModel
import com.bralefen.detail.gift.model.backpack.BackpackItem
import com.bralefen.detail.watch.live.biz.core.LiveFeedContainer
import com.bralefen.finder.event.FinderEventsManager
import com.bralefen.utils.DisplayUtils
import com.bralefen.views.VoteSurface

/** Walks up the parent fragments to the first [T], falling back to the hosting activity. */
private inline fun <reified T> Fragment.findHost(): T? {
    var parent = parentFragment
    while (parent != null && parent !is T) {
        parent = parent.parentFragment
    }
    // as? binds tighter than ?:, so the activity is tried only when no ancestor fragment is a T;
    // an activity that is not a T also gives null.
    return parent as? T ?: activity as? T
}

class LivePraiseFragment : BaseFragment() {

    /**
     * The feed is resolved on first read, which is the first qualifying touch down, and is then
     * cached for the fragment's lifetime, so a later change of host feed is not picked up.
     */
    private val feedLazy = lazy { resolveFeed() }
    private val feed: LiveFeed get() = feedLazy.value

    private var container: LivePraiseContainer? = null
    private var voteSurface: VoteSurface? = null

    companion object {

        fun newInstance(): LivePraiseFragment {
            val args = Bundle()
            val fragment = LivePraiseFragment()
            fragment.arguments = args
            return fragment
        }

        private fun LivePraiseFragment.resolveFeed(): LiveFeed {
            val container = findHost<LiveFeedContainer>()
            // The !! throws NullPointerException when neither an ancestor fragment nor the
            // activity implements LiveFeedContainer.
            return container?.getLiveFeed()!!
        }

        // A touch down on the surface while it is in touch mode 1 triggers the "hb_rain" action.
        private fun LivePraiseFragment.onPraiseTouch(v: View, event: MotionEvent): Boolean {
            if (event.action == MotionEvent.ACTION_DOWN) {
                val author = feed.author
                if (author != null) {
                    val surface = voteSurface
                    // Compares against the literal mode 1; a missing surface, disabled touch or
                    // any other mode leaves the touch unhandled.
                    if (surface != null && surface.touchEnabled && surface.touchMode() == 1) {
                        FinderEventsManager.reportPraiseTouch(author.uid)
                        container?.onHbRain("hb_rain")
                        // Returns true and consumes the touch even when no container was found and
                        // onHbRain was skipped.
                        return true
                    }
                }
            }
            // Returning false lets the surface's own onTouchEvent handling run for the event.
            return false
        }

    }

    private fun bindTouchListener() {
        // Needs voteSurface to be assigned already, which is why it is called from onViewCreated
        // after onCreateView; earlier, the ?. call does nothing.
        voteSurface?.setOnTouchListener { v, event -> onPraiseTouch(v, event) }
    }

    fun setFullParticleCallback(callBack: VoteSurface.playFullParticleAnimCallBack?) {
        voteSurface?.setFullParticleAnimCallBack(callBack)
    }

    fun playPraiseAnimation() {
        voteSurface?.playPraise()
    }

    fun showBackpackPraise(backpack: BackpackItem?, anchor: View?) {
        // A null item is ignored, as is any call while no surface exists.
        backpack ?: return
        voteSurface?.showBackpackIcon(backpack.icon, anchor)
    }

    fun showGiftPraise(gift: GiftModel?, anchor: View?) {
        gift ?: return
        voteSurface?.showGiftIcon(gift.icon, anchor)
    }

    fun setPraiseVisible(show: Boolean) {
        voteSurface?.setPraiseShown(show)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // If the view is recreated, the previous surface would otherwise keep drawing and hold its
        // resources, so it is stopped and released before it is replaced.
        voteSurface?.run {
            stopDrawing()
            release()
        }
        voteSurface = VoteSurface(requireContext()).apply {
            // The host lookups run again on every view creation, so container and listener follow
            // whichever parent or activity implements them at that time; either may end up null.
            this@LivePraiseFragment.container =
                this@LivePraiseFragment.findHost<LivePraiseContainer>()
            setPraiseShowListener(
                this@LivePraiseFragment.findHost<VoteSurface.PraiseShowListener>())
            setZOrderMediaOverlay(true)
            setZOrderOnTop(true)
            // Fills the parent, aligned right and bottom; the right margin of -16 dp, converted to
            // pixels, pushes the surface past the parent's right edge by that amount.
            layoutParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            ).apply {
                addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)

                setMargins(
                    0,
                    0,
                    DisplayUtils.dpToPx(-16f),
                    0
                )
            }
        }
        return voteSurface
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops drawing and hides the surface before releasing it; nulling the field afterwards
        // turns every public method into a no-op.
        voteSurface?.run {
            stopDrawing()
            visibility = View.GONE
            release()
        }
        voteSurface = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindTouchListener()
    }

    fun showFullParticleBitmap(newBitmap: Bitmap, fullScreenType: Int) {
        voteSurface?.playFullParticleAnim(newBitmap, fullScreenType)
    }
}
