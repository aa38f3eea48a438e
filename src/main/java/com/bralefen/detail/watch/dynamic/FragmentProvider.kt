/*
 * Supplies the same fixed fragment each time it is invoked.
 */
package com.bralefen.detail.watch.dynamic

import androidx.fragment.app.Fragment

class FragmentProvider(private val fragment: Fragment) : () -> Fragment {
    override fun invoke(): Fragment {
        return fragment
    }
}
