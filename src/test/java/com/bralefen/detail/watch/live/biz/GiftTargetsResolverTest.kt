package com.bralefen.detail.watch.live.biz

import com.bralefen.bean.AuchorBean
import com.bralefen.detail.watch.live.syncbiz.LinkRoom
import com.bralefen.giftnew.ExternalGiftPlatformConfig
import com.bralefen.giftnew.MemberTitleInfo
import com.bralefen.pk.bean.MemberBean
import org.junit.Assert.assertEquals
import org.junit.Test

/** Gift recipients of a multi-PK room: the external layer's members, else the link room's. */
class GiftTargetsResolverTest {

    private fun member(uid: String, pos: Int) = MemberBean().apply {
        this.uid = uid
        this.pos = pos
        user = AuchorBean().apply { this.uid = uid }
    }

    @Test
    fun linkRoomMembersStandInWhenTheExternalLayerHasNone() {
        val config = ExternalGiftPlatformConfig(
            platform = 1, linkRoomGiftOpen = true, isPk = true, rewardExtra = null,
            titlePatches = mapOf("b" to MemberTitleInfo("MVP", 0)),
            giftMembers = emptyList(), source = "h5", giftIcon = null,
        )
        val link = LinkRoom("room", listOf(member("me", 0), member("a", 1), member("b", 2)))

        val items = GiftTargetsResolver.resolveRecipients(config, link, mapOf("a" to true), "me")

        assertEquals(listOf("b", "a"), items.map { it.uid })
        assertEquals("MVP", items[0].title)
        assertEquals(true, items[1].followed)
    }
}
