/*
 * Receives a user's ids, name, jump id and AuchorBean in a single callback.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.bean.AuchorBean

interface LiveBizBaseCommonListener {
    fun onUserInfo(
        uid: String,
        displayuid: String,
        username: String,
        livingJumpId: String,
        mUserBean: AuchorBean
    )
}
