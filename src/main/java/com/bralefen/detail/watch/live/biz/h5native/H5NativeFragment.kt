/*
 * Uses a full-size H5NativeView as the fragment's root view and wires it to a listener found among
 * its hosts. The listener is the nearest ancestor fragment implementing
 * H5NativeView.H5NativeViewListener, otherwise the activity if it implements it, otherwise null.
 * bindViewInfo forwards data to that same view.
 */
package com.bralefen.detail.watch.live.biz.h5native

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bralefen.base.BaseFragment
import com.bralefen.detail.view.H5NativeView
import com.bralefen.h5plugin.info.NativeViewInfo

class H5NativeFragment : BaseFragment() {

    /**
     * Resolved through requireView() on each access, so it is the current view and must be read
     * after onCreateView, or it throws.
     */
    private val nativeView: H5NativeView get() = findNativeView(this)

    companion object {

        private fun findNativeView(fragment: H5NativeFragment): H5NativeView {
            return fragment.requireView() as H5NativeView
        }

        // The arguments Bundle is left empty; newInstance only attaches it.
        fun newInstance(): H5NativeFragment {
            val param1 = Bundle()

            val fragment = H5NativeFragment()
            fragment.arguments = param1
            return fragment
        }
    }

    fun bindViewInfo(nativeViewInfo: NativeViewInfo) {
        nativeView.bindViewInfo(nativeViewInfo)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = H5NativeView(requireContext())
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        // Walks up the parent chain and stops at the first listener, or ends at null when no
        // ancestor is one.
        var parentFragment = parentFragment

        while (parentFragment != null) {
            if (parentFragment is H5NativeView.H5NativeViewListener) {
                break
            } else {
                parentFragment = parentFragment.parentFragment
            }
        }

        var viewListener: H5NativeView.H5NativeViewListener? = parentFragment as? H5NativeView.H5NativeViewListener

        // The activity is the fallback; if it is not a listener either, the view receives null.
        if (viewListener == null) {
            viewListener = activity as? H5NativeView.H5NativeViewListener
        }

        view.setListener(viewListener)
        return view
    }
}
