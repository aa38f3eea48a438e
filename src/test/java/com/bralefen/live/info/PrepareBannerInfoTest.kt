package com.bralefen.live.info

import android.app.Application
import android.os.Parcel
import com.bralefen.main.home.bean.CardInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PrepareBannerInfoTest {

    @Test
    fun aParcelledInfoKeepsItsCardsAndBaseFields() {
        val info = PrepareBannerInfo().apply {
            errmsg = "ok"
            cards = listOf(CardInfo().apply { title = "banner"; target = "https://t/1" })
        }
        val parcel = Parcel.obtain()
        info.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        val back = PrepareBannerInfo.createFromParcel(parcel)
        parcel.recycle()

        assertEquals("ok", back.errmsg)
        assertEquals("banner", back.cards!!.single().title)
        assertEquals("https://t/1", back.cards!!.single().target)
    }
}
