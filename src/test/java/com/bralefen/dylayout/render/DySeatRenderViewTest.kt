package com.bralefen.dylayout.render

import android.app.Activity
import android.graphics.Rect
import android.widget.FrameLayout
import com.bralefen.dylayout.virtual.DyContext
import com.bralefen.dylayout.virtual.views.DySeatView
import com.bralefen.proom.ProomLayoutListener
import com.bralefen.proom.bean.ProomUser
import java.lang.reflect.Proxy
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/** A party-room seat of the dynamic layout: the room hears where the user sitting on it is drawn. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DySeatRenderViewTest {

    @Test
    fun seatUserIsReportedWhereTheSeatIsDrawn() {
        val rects = mutableListOf<Pair<String?, Rect>>()
        val listener = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ProomLayoutListener::class.java)) { _, method, args ->
            if (method.name == "onUserRect") rects += (args[0] as ProomUser?)?.uid to args[1] as Rect
            if (method.returnType == Boolean::class.javaPrimitiveType) false else null
        } as ProomLayoutListener
        val dyContext = DyContext().apply { setProomLayoutListener(listener) }
        val json = JSONObject("""{"id":"seat2","prop":{"seat":"2","layout":{"left":10,"top":20,"width":100,"height":120}},
            "data":{"seatInfo":"${'$'}{seat_2}"}}""")
        val seat = DySeatView(dyContext, json)
        seat.parseView(json, null)
        dyContext.dataManager.put("seat_2", """{"uid":"u7","av_flags":1,"user":{"uid":"u7"}}""")

        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val root = FrameLayout(activity)
        activity.setContentView(root)
        root.addView(seat.initRenderView(activity)!!.view)
        ShadowLooper.idleMainLooper()

        assertSame(seat.renderView, dyContext.seatRenderView("2"))
        val (uid, rect) = rects.last()
        assertEquals("u7", uid)
        assertEquals(seat.layoutBean!!.width, rect.width())
        assertEquals(seat.layoutBean!!.height, rect.height())
    }
}
