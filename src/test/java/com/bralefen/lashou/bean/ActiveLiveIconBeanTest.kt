package com.bralefen.lashou.bean

import android.app.Application
import android.os.Parcel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ActiveLiveIconBeanTest {

    @Test
    fun aParcelledBeanKeepsItsIconsAndBaseFields() {
        val bean = ActiveLiveIconBean().apply {
            errno = 3
            list = listOf(LiveIcon(icon_id = "i1", url = "https://u/1", start_time = 5L))
        }
        val parcel = Parcel.obtain()
        bean.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        val back = ActiveLiveIconBean.createFromParcel(parcel)
        parcel.recycle()

        assertEquals(3, back.errno)
        assertEquals(bean.list, back.list)
    }
}
