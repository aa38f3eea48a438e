/*
 * Follows the host when asked, doing nothing without an author id or follow manager, and a null
 * live id becomes an empty string.
 */
package com.bralefen.detail.watch.live.biz

class LiveBizFragmentPrepareAudienceFrag1ShowUserProfile1
internal constructor(
    private val fragment: LiveBizFragment
) : LiveBizFollowHostListener {

    override fun onFollowHost() {
        fragment.getAuthorId()?.let { fragment.getFollowManager()?.follow(it, fragment.getLiveId().orEmpty()) }
    }
}
