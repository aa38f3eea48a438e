package com.bralefen.fansgroup.bonusdetail

import android.os.Parcel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class FansBonusDetailBeanTest {

    // The bean writes BaseBean's fields before its own; reading must skip past them the same way.
    @Test
    fun parcelKeepsBaseAndOwnFields() {
        val bean = FansBonusDetailBean().apply { errno = 7; errmsg = "e"; total = 3; offset = "20"; more = true; total_amount = "9.5" }
        val parcel = Parcel.obtain()
        bean.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        val read = FansBonusDetailBean.createFromParcel(parcel)
        assertEquals(7, read.errno)
        assertEquals(3, read.total)
        assertEquals("20", read.offset)
        assertEquals(true, read.more)
        assertEquals("9.5", read.total_amount)
    }
}
