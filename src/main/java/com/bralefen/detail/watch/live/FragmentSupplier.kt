/*
 * Wraps a fixed fragment as a function that returns it on every call.
 */
package com.bralefen.detail.watch.live

import androidx.fragment.app.Fragment

class FragmentSupplier(private val fragment: Fragment) : () -> Fragment {
    override fun invoke() = fragment
}
