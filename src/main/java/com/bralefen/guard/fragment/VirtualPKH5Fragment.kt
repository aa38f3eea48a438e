package com.bralefen.guard.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.bralefen.guard.dialog.holder.VirtualH5View
import com.bralefen.guard.model.H5RouteBean
import com.bralefen.guard.model.MyVirtualViewModel
import com.bralefen.staggeredfeed.sub.h5.H5RouteListener

/**
 * An H5 tab of the virtual PK page: the tab's page in the app's web view. A route the page asks
 * for goes to the page's model, which turns to the tab it names.
 */
class VirtualPKH5Fragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        VirtualH5View(requireContext()).apply {
            setH5RouteListener(object : H5RouteListener {
                override fun onRoute(bean: H5RouteBean) {
                    activity?.let { ViewModelProvider(it)[MyVirtualViewModel::class.java].postRoute(bean) }
                }
            })
            arguments?.getString(KEY_URL)?.let { loadUrl(it) }
        }

    companion object {
        private const val KEY_URL = "url"

        fun newInstance(url: String?): VirtualPKH5Fragment = VirtualPKH5Fragment().apply {
            arguments = Bundle().apply { putString(KEY_URL, url) }
        }
    }
}
