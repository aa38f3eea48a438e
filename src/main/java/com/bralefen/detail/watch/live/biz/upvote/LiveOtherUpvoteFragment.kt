/*
 * Shows upvotes from other viewers on an UpvoteOtherSurface that fills the parent. Each incoming
 * UpvoteReceiveEvent is posted to the surface's message queue and passed on there. When the
 * fragment is destroyed, the surface is stopped and released.
 */
package com.bralefen.detail.watch.live.biz.upvote

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.bralefen.base.BaseFragment
import com.bralefen.bean.event.UpvoteReceiveEvent
import com.bralefen.utils.DisplayUtils
import com.bralefen.views.UpvoteOtherSurface

class LiveOtherUpvoteFragment : BaseFragment() {
    private var surface: UpvoteOtherSurface? = null

    companion object {
        fun newInstance(): LiveOtherUpvoteFragment {
            val args = Bundle()
            val fragment = LiveOtherUpvoteFragment()
            fragment.arguments = args
            return fragment
        }
    }

    fun onUpvoteReceived(upvote: UpvoteReceiveEvent) {
        // Upvotes that arrive while surface is null are dropped, and dispatchUpvote checks again
        // in case the surface is released before the posted block runs.
        surface?.post {
            dispatchUpvote(upvote)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        surface = UpvoteOtherSurface(requireContext())
        val param =
            RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        // A -16dp right margin lets the surface extend past the parent's right edge.
        param.setMargins(0, 0, DisplayUtils.dip2px(-16f), 0)
        surface!!.layoutParams = param
        return surface!!
    }

    override fun onDestroy() {
        super.onDestroy()
        surface?.let {
            it.stop()
            it.release()
            surface = null
        }
    }

    private fun dispatchUpvote(upvote: UpvoteReceiveEvent) {
        surface?.receiveUpvote(upvote)
    }
}
