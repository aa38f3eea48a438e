/*
 * Chooses the candidate gift recipients and passes them, with title patches, follow states and the
 * own uid, to MultiPkRecipientResolver, which builds the display items.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.detail.watch.live.syncbiz.LinkRoom
import com.bralefen.detail.watch.live.syncbiz.SealedLink
import com.bralefen.giftnew.ExternalGiftPlatformConfig
import com.bralefen.giftnew.MultiPkRecipientDisplayItem
import com.bralefen.giftnew.MultiPkRecipientResolver

object GiftTargetsResolver {

    fun resolveRecipients(
        config: ExternalGiftPlatformConfig?,
        linkState: SealedLink,
        followMap: Map<String, Boolean>,
        myUid: String
    ): List<MultiPkRecipientDisplayItem> {
        // External config members win when non-empty. Otherwise link-room members are used only if
        // linkState is a LinkRoom, and the list is empty in any other case. Example: a config with
        // no members plus a LinkRoom of 3 gives those 3. A null config also gives an empty title
        // map.
        val externalMembers = config?.giftMembers ?: emptyList()
        val linkRoomMembers = (linkState as? LinkRoom)?.linkMembers
        //当外部图层缺乏名单的时候，取自身图层的
        val members = if (externalMembers.isEmpty()) {
            linkRoomMembers ?: emptyList()
        } else {
            externalMembers
        }
        val titlePatches = config?.titlePatches ?: emptyMap()

        return MultiPkRecipientResolver.resolveRecipients(
            candidates = members,
            h5MembersTitleObj = titlePatches,
            followMap = followMap,
            myUid = myUid
        )
    }
}
