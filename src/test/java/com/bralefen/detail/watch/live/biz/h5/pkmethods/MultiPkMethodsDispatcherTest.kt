package com.bralefen.detail.watch.live.biz.h5.pkmethods

import com.bralefen.bean.AuchorBean
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A multi-PK page's method calls: hidden room parts, game status, gift panel and mini profile requests. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class MultiPkMethodsDispatcherTest {

    @Test
    fun pageCallsReachRoom() {
        val gifts = mutableListOf<ShowGiftBean>()
        val profiles = mutableListOf<AuchorBean>()
        val dispatcher = MultiPkMethodsDispatcher({ gifts.add(it) }, { profiles.add(it) })

        dispatcher.dispatch(JSONObject("""{"hideViews":{"moreLiveBtn":true}}"""))
        dispatcher.dispatch(JSONObject(
            """{"hideViews":{"giftBtn":false,"guardPendant":false},"setGameStatus":1,
               "showGift":{"uid":"u9","type":2},"unknownCall":1}"""
        ))

        val control = dispatcher.uiControlFlow.value
        assertEquals(false, control.giftBtn)
        assertEquals(false, control.guardPendant)
        assertNull(control.anchor)
        assertEquals(true, control.moreLiveBtn)
        assertTrue(dispatcher.gameStatusFlow.value)
        assertEquals(listOf("u9"), gifts.map { it.uid })
        assertEquals(0, profiles.size)
    }
}
