package com.bralefen.detail

import com.bralefen.bean.AuchorBean
import com.bralefen.bean.feed.LiveFeed
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class WatchEventHelperTest {

    private fun feed(relateId: String, source: String?, rank: Int) = LiveFeed().apply {
        relateid = relateId
        firstSource = source
        rankNum = rank
        author = AuchorBean().apply {
            uid = "host"
            followed = true
        }
    }

    @Test
    fun roomDataTakesTheSourceRecordedByTheListWhenItsFeedHasNone() {
        WatchEventHelper.getInstance().recordWatch(feed("live7", "explore_pk", 3))

        val data = WatchEventHelper().buildCommonEventData(feed("live7", null, 0), false)
        assertEquals("live7", data.liveId)
        assertEquals("host", data.anchorId)
        assertEquals("explore_pk", data.referer)
        assertEquals(3, data.rankNum)
        assertFalse(data.followed)

        val own = WatchEventHelper().buildEventData(feed("live7", "hot", 9))!!
        assertEquals("hot", own.referer)
        assertEquals(9, own.rankNum)
        assertTrue(own.followed)
    }
}
