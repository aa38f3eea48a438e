package com.bralefen.dylayout.render

import androidx.fragment.app.FragmentActivity
import com.facebook.drawee.backends.pipeline.Fresco
import com.bralefen.dylayout.virtual.DyContext
import com.bralefen.dylayout.virtual.views.DyAnchorListView
import com.bralefen.proom.bean.ProomUser
import com.bralefen.utils.cache.AuchorPool
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The party room's anchor list of the dynamic layout follows the shared pool of seated users. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DyAnchorListRenderViewTest {

    @After
    fun clearPool() {
        AuchorPool.getInstance().clear()
    }

    @Test
    fun aDestroyedAnchorListNoLongerFollowsThePool() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        if (!Fresco.hasBeenInitialized()) Fresco.initialize(activity.application)
        val anchors = DyAnchorListView(DyContext(), JSONObject("""{"id":"anchors"}"""))
        val render = anchors.initRenderView(activity) as DyAnchorListRenderView

        anchors.destroy()
        AuchorPool.getInstance().saveSortList(listOf(ProomUser().apply { uid = "u1" }))

        assertEquals(0, render.adapter!!.data.size)
    }
}
