package com.bralefen.imchat.bean.messagesub

import android.app.Application
import android.os.Parcel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** IM fish notice bodies read from, and written to, a message's JSON content. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FishSubBeanTest {

    @Test
    fun createNoticeReadsItsContentAndKeepsItsType() {
        val empty = QFishCreateSubBean(31)
        val read = empty.process(
            """{"type":31,"fish_type":"anchor","footer_text":"hi","pair":2,
               "user":{"uid":"u-9","nickname":"Ann"},"relationshipUpdateBtn":{"text":"Go","schema":"bralefen://x"}}"""
        ) as QFishCreateSubBean
        assertTrue(read.isSender())
        assertEquals("u-9", read.user?.uid)
        assertEquals("bralefen://x", read.relationshipUpdateBtn?.schema)
        assertEquals(2, read.pair)
        // written and read back, the body keeps its message type
        assertEquals(31, empty.process(read.getJsonStr()).type)
    }

    @Test
    fun changeNoticeIconComesBackFromAParcel() {
        val read = QFishChangeSubBean(33).process(
            """{"icon":{"img":"a.png","background":"b.png","title":"升级"}}"""
        ) as QFishChangeSubBean
        val parcel = Parcel.obtain()
        parcel.writeParcelable(read.icon, 0)
        parcel.setDataPosition(0)
        val back = parcel.readParcelable<FishChangeIcon>(FishChangeIcon::class.java.classLoader)
        parcel.recycle()
        assertEquals("a.png", back?.img)
        assertEquals("b.png", back?.background)
        assertEquals("升级", back?.title)
    }

    @Test
    fun emptyOrMistypedContentLeavesTheBeanAsItIs() {
        val bean = QFishNtfSubBean(32)
        assertSame(bean, bean.process(""))
        assertSame(bean, bean.process("""{"btn":"not an object"}"""))
    }
}
