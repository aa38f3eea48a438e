/*
 * Exposes a FollowManager to code that holds only this owner.
 */
package com.bralefen.detail.watch.live.biz.follow

interface FollowManagerHolder {
    val followManager: FollowManager
}
