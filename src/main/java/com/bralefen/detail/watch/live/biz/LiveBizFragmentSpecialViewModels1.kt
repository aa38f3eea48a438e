/*
 * A function object that always returns the fragment it wraps.
 */
package com.bralefen.detail.watch.live.biz

import androidx.fragment.app.Fragment

class LiveBizFragmentSpecialViewModels1 constructor(
    private val fragment: Fragment
) : Function0<Fragment> {

    override fun invoke(): Fragment {
        return fragment
    }
}
