package com.bralefen.home.channels.hot.livewindow

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.bralefen.base.BaseFragment

/**
 * The hot channel's live window: its place over the list, shown while LiveWindowVisible says a
 * window is open and the page is not hidden.
 */
class LiveWindowFragment : BaseFragment() {
    private var pageHidden = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).apply { visibility = View.GONE }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        LiveWindowVisible.observe(viewLifecycleOwner) { updateVisibility() }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        pageHidden = hidden
        updateVisibility()
    }

    private fun updateVisibility() {
        view?.visibility = if (LiveWindowVisible.value == true && !pageHidden) View.VISIBLE else View.GONE
    }

    companion object {
        @JvmStatic
        fun newInstance(): LiveWindowFragment = LiveWindowFragment()
    }
}
