/*
 * Wraps a fixed fragment so code expecting a fragment-producing function receives it.
 */
package com.bralefen.detail.watch.live.biz

import androidx.fragment.app.Fragment

class FragmentProvider(
    private val fragment: Fragment,
) : Function0<Fragment> {
    override fun invoke(): Fragment {
        return fragment
    }

}
