package com.bralefen.guard.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.bralefen.h5plugin.HJWebView

/**
 * An H5 tab of the virtual PK page: the tab's page in the app's web view.
 */
class VirtualPKH5Fragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        HJWebView(requireContext()).apply {
            arguments?.getString(KEY_URL)?.let { loadUrl(it) }
        }

    companion object {
        private const val KEY_URL = "url"

        fun newInstance(url: String?): VirtualPKH5Fragment = VirtualPKH5Fragment().apply {
            arguments = Bundle().apply { putString(KEY_URL, url) }
        }
    }
}
