package com.bralefen.proom.virtualview.bean

import android.content.res.Resources
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A party-room view's layout: edges in dp become pixels, a missing edge stays NaN and 0 px. */
@RunWith(RobolectricTestRunner::class)
class ProomDyLayoutBeanTest {

    @Test
    fun edgesAndFlagsAreRead() {
        val density = Resources.getSystem().displayMetrics.density
        val bean = ProomDyLayoutBean(JSONObject("""{"l":10,"w":100,"centerLand":"1","widthAuto":"maybe"}"""))
        assertEquals(Math.round(10 * density), bean.left)
        assertEquals(Math.round(100 * density), bean.width)
        assertTrue(bean.originTop.isNaN())
        assertEquals(0, bean.top)
        assertTrue(bean.centerLand)
        assertFalse(bean.widthAuto)
    }
}
