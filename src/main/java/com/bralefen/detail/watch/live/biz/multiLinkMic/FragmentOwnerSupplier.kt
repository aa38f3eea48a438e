/*
 * Wraps a fragment as a function that always returns that same fragment.
 */
package com.bralefen.detail.watch.live.biz.multiLinkMic

import androidx.fragment.app.Fragment

class FragmentOwnerSupplier(private val fragment: Fragment) : () -> Fragment {

    override fun invoke() = fragment
}
