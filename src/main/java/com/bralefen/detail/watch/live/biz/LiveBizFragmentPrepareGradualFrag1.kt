/*
 * Routes mini card clicks from the gradual fragment to the fragment's profile group, so the tapped
 * user's profile opens.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.bean.AuchorBean
import com.bralefen.detail.watch.live.biz.gradual.GradualFragment
import com.bralefen.detail.watch.live.biz.gradual.bindMiniCardListener

internal suspend fun prepareGradualFrag1(gradualFragment: GradualFragment, fragment: LiveBizFragment) {
    // Clicks with a null userId are ignored, and showProfile takes the values in the order userId,
    // uid, nickname, bean, uu.
    gradualFragment.bindMiniCardListener { userId: String?, nickname: String?, uid: String?, uu: String?, bean: AuchorBean?, isSetOfficialUser:Boolean ->
        userId?.let { fragment.profileGroup.showProfile(it, uid, nickname, bean, uu) }
    }
}
