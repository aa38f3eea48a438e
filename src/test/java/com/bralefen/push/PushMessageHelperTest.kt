package com.bralefen.push

import androidx.test.core.app.ApplicationProvider
import com.bralefen.manager.DbManager
import com.bralefen.push.bean.PushBean
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * A push whose trace id is already stored is dropped; its arrival trims the stored pushes to the
 * newest ones once 500 are kept. A new trace id is dispatched.
 */
@RunWith(RobolectricTestRunner::class)
class PushMessageHelperTest {

    private fun push(traceId: String, time: Long) = PushBean().apply {
        mTraceid = traceId
        mTime = time
        mType = 1
    }

    @Test
    fun dropsAStoredTraceIdTrimsTheOldestAndDispatchesANewOne() {
        DbManager.init(ApplicationProvider.getApplicationContext())
        val db = DbManager.getInstance()
        db.deleteAll(db.findAll(PushBean::class.java)) // pushes an earlier test of this JVM stored
        db.saveAll((1..520).map { push("old$it", 10_000L - it) })

        val dispatched = mutableListOf<String>()
        checkPushBeanAndDispatch(db, push("old1", 20_000L)) { dispatched.add(it.mTraceid); null }
        val fresh = CountDownLatch(1)
        checkPushBeanAndDispatch(db, push("new1", 20_001L)) { dispatched.add(it.mTraceid); fresh.countDown(); null }
        assertTrue(fresh.await(5, TimeUnit.SECONDS))

        assertEquals(listOf("new1"), dispatched)
        val left = db.findAll(PushBean::class.java)
        assertEquals(420, left.size)
        // the 100 oldest (smallest mTime, old520 down to old421) went
        assertTrue(left.none { it.mTraceid == "old520" || it.mTraceid == "old421" })
        assertTrue(left.any { it.mTraceid == "old420" })
    }
}
