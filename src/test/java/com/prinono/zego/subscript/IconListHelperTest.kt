package com.prinono.zego.subscript

import android.app.Application
import com.prinono.zego.bean.Icon_list
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Room corner icons: red packets first, at most two others, the anchor's own icon last. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class IconListHelperTest {

    private fun icon(id: Int, authorSet: Boolean = false, redPacket: Boolean = false) = Icon_list().apply {
        activity_id = id
        templateUrl = "t$id"
        author_set = authorSet
        if (redPacket) setShareRedPacket(true)
    }

    @Test
    fun iconsAreOrderedAndCapped() {
        val list = listOf(icon(1), icon(2, authorSet = true), icon(3), icon(4), icon(5, redPacket = true))
        assertEquals(listOf(5, 1, 3, 2), list.reorder().map { it.activity_id })
    }
}
