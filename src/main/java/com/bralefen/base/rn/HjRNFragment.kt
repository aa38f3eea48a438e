package com.bralefen.base.rn

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap

/**
 * A React Native page as a fragment: the page (component name) and its launch properties come from
 * the arguments; the JS bundle is the one of jsPackageName (NativePage when none), served by the
 * nearest HjRnFragmentHolder or by the application. HjRNFragmentDelegate does the work.
 */
class HjRNFragment : Fragment() {
    private val delegate = HjRNFragmentDelegate(this)

    companion object {
        private const val KEY_PAGE_NAME = "pageName"
        private const val KEY_INIT_PROPERTIES = "initProperties"
        private const val KEY_JS_PACKAGE_NAME = "jsPackageName"
        private const val KEY_USE_LOADING = "useLoading"
        private const val DEFAULT_JS_PACKAGE = "NativePage"

        /** What the page starts with: its component name and launch properties. */
        class HJRNFragmentArgs(val pageName: String?, val initProperties: Bundle?)

        @JvmStatic
        @JvmOverloads
        fun newInstance(
            pageName: String,
            initProperties: Bundle? = null,
            jsPackageName: String? = null,
            useLoading: Boolean = false
        ): HjRNFragment = HjRNFragment().apply {
            arguments = Bundle().apply {
                putString(KEY_PAGE_NAME, pageName)
                putBundle(KEY_INIT_PROPERTIES, initProperties)
                putString(KEY_JS_PACKAGE_NAME, jsPackageName)
                putBoolean(KEY_USE_LOADING, useLoading)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        delegate.initReactInstance(arguments?.getString(KEY_JS_PACKAGE_NAME) ?: DEFAULT_JS_PACKAGE)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        delegate.createView(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        delegate.startWithArgs(
            HJRNFragmentArgs(arguments?.getString(KEY_PAGE_NAME), arguments?.getBundle(KEY_INIT_PROPERTIES))
        )
    }

    override fun onResume() {
        super.onResume()
        delegate.onResume()
    }

    override fun onPause() {
        delegate.onPause()
        super.onPause()
    }

    override fun onDestroyView() {
        delegate.onDestroyView()
        super.onDestroyView()
    }

    /** Sends an event to the page's JS (dropped while the page is not attached). */
    fun sendEvent(eventName: String, args: WritableMap?) = delegate.emitMapEvent(eventName, args)

    fun sendEvent(eventName: String, args: WritableArray?) = delegate.emitArrayEvent(eventName, args)
}
