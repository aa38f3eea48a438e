package com.qihoo.activityrecog

import android.app.Application
import android.os.Parcel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A motion activity passed through a parcel comes back with its fields. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class QMotionActivityTest {

    @Test
    fun aParcelledActivityKeepsItsCategorizedAccessPoints() {
        val activity = QMotionActivity(3, 80, 1_000L).apply {
            setCategorizedAp("""[{"ap":"aa:bb","c":20}]""")
            stepsNum = 12L
        }
        val parcel = Parcel.obtain()
        activity.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        val back = QMotionActivity.CREATOR.createFromParcel(parcel)
        parcel.recycle()

        assertEquals("aa:bb", back.categorizedAp!!.single().bssid)
        assertEquals(2, back.categorizedAp!!.single().level)
        assertEquals(12L, back.stepsNum)
    }
}
