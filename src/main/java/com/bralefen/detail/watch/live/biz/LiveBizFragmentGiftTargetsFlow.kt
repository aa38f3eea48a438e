/*
 * Resolves the gift recipient list by passing the config, the link, the link-user map and the
 * current user's id from UserUtilsLite to GiftTargetsResolver.resolveRecipients.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.detail.watch.live.syncbiz.SealedLink
import com.bralefen.giftnew.ExternalGiftPlatformConfig
import com.bralefen.giftnew.MultiPkRecipientDisplayItem
import com.bralefen.user.UserUtilsLite

internal fun resolveGiftTargets(
    config: ExternalGiftPlatformConfig,
    link: SealedLink,
    linkUsers: Map<String, Boolean>
): List<MultiPkRecipientDisplayItem> {
    return GiftTargetsResolver.resolveRecipients(config, link, linkUsers, UserUtilsLite.getUserId())
}
