package com.bralefen.detail.watch.live.proom

import android.app.Application
import com.bralefen.proom.bean.ProomUsers
import com.prinono.zego.SyncKey
import com.prinono.zego.SyncValue
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The party room's user list read from its sync value; empty data clears it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ProomUsersMapCollectorTest {

    @Test
    fun emptyDataClearsTheUsersAndFilledDataIsParsed() = runBlocking {
        val got = mutableListOf<ProomUsers?>()
        val collector = ProomUsersMapCollector<SyncValue>(FlowCollector { got.add(it) })
        collector.emit(SyncValue(SyncKey("p_user", "p1", 3L, true), JSONObject(), null))
        collector.emit(SyncValue(SyncKey("p_user", "p1", 4L, true), JSONObject("""{"users":[]}"""), null))

        assertEquals(2, got.size)
        assertNull(got[0])
        assertNotNull(got[1])
    }
}
