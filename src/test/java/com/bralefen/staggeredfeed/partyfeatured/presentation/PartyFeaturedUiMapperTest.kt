package com.bralefen.staggeredfeed.partyfeatured.presentation

import android.app.Application
import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.PartyFeaturedFeed
import com.bralefen.home.channels.hot.viewTypeOf
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The hot list's party-featured card: a parsed feed becomes the card's model, in the feed's order. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PartyFeaturedUiMapperTest {

    private fun feed(json: String) = BaseFeed.fromJSON(JSONObject(json)) as PartyFeaturedFeed

    @Test
    fun bannersBecomeRoomsAndTheRightColumnInOrder() {
        val item = feed(
            """{"type":${BaseFeed.TYPE_PARTY_FEATURED},"module_id":"m1",
               "left_banners":[{"image":"a.png","title":"夜聊","target":"t1","heat":1200,"room_onlink_avatar":["u1.png","u2.png"]},
                               {"image":"b.png","title":"唱歌","target":"t2","heat":5}],
               "right_top_banner":{"image":"top.png","target":"t3"},
               "right_bottom_banners":[{"image":"c.png","target":"t4"},{"image":"d.png","target":"t5"}]}"""
        ).toHotPartyFeatured()

        val rooms = item.content.rooms
        assertEquals(listOf("夜聊", "唱歌"), rooms.map { it.title })
        assertEquals(1200L, rooms[0].heatCount)
        assertEquals("a.png", rooms[0].cover)
        assertEquals(listOf("u1.png", "u2.png"), rooms[0].avatars)
        assertEquals("t2", rooms[1].target)
        assertEquals(listOf("top.png" to "t3"), item.content.rightTopBanners.map { it.image to it.target })
        assertEquals(listOf("t4", "t5"), item.content.rightBottomBanners.map { it.target })
        // The hot list's adapter draws it as its party-featured row.
        assertEquals(19, viewTypeOf(item))
    }

    @Test
    fun emptySourcesGiveEmptySections() {
        val item = feed("""{"type":${BaseFeed.TYPE_PARTY_FEATURED}}""").toHotPartyFeatured()
        assertTrue(item.content.rooms.isEmpty())
        assertTrue(item.content.rightTopBanners.isEmpty())
        assertTrue(item.content.rightBottomBanners.isEmpty())
    }
}
