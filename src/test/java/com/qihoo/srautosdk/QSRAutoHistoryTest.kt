package com.qihoo.srautosdk

import android.app.Application
import com.bralefen.base.BaseApplication
import com.qihoo.activityrecog.QMotionActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The recognition history answers the last activity of the past 16 hours; of a run of type 1 records only the oldest counts. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class QSRAutoHistoryTest {

    @Before
    fun initApplication() = BaseApplication.init(RuntimeEnvironment.getApplication())

    @Test
    fun lastActivityTakesTheOldestOfATypeOneRun() {
        val history = QSRAutoHistory.getInstance(RuntimeEnvironment.getApplication())
        history.delAllRecord()
        val now = System.currentTimeMillis()
        history.addRecord(QMotionActivity(3, 80, now - 17 * 3_600_000L)) // older than 16 h
        assertNull(history.lastActivity)

        history.addRecord(QMotionActivity(3, 80, now - 3_000))
        history.addRecord(QMotionActivity(1, 80, now - 2_000))
        history.addRecord(QMotionActivity(1, 80, now - 1_000))
        assertEquals(now - 2_000, history.lastActivity.time)
        assertEquals(3, history.getLastActivity(true).type)
        assertEquals(4, history.queryRecords().size)
        assertEquals(1, history.queryRecords(now - 1_000).type)
    }
}
