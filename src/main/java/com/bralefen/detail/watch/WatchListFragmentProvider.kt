/*
 * Wraps a fixed fragment as a function that returns it on every call.
 */
package com.bralefen.detail.watch

import androidx.fragment.app.Fragment

class WatchListFragmentProvider(
    private val fragment: Fragment
) : () -> Fragment {

    override fun invoke(): Fragment {
        return fragment
    }
}
