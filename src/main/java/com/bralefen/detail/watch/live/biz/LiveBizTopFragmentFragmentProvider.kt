/*
 * Wraps a fixed Fragment as a function that returns that same instance on every call.
 */
package com.bralefen.detail.watch.live.biz

import androidx.fragment.app.Fragment

class LiveBizTopFragmentFragmentProvider (
    private val fragment: Fragment
) : () -> Fragment {
    override fun invoke(): Fragment = fragment
}
