package com.bralefen.main

import android.os.Looper
import com.bralefen.R
import com.bralefen.main.drawer.MainDrawerFragment
import com.bralefen.nearby.InjectHelper
import com.bralefen.nearby.NearbyInterfaceImpl
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import java.io.File
import java.nio.file.Files
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The main screen runs its helpers: the categories' nearby sub is handed to the nearby lists, and the home tab's more button opens the drawer. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "TitleCategory/URL.json").apply { parentFile!!.mkdirs() }.writeText(
                """{"errno":0,"errmsg":"","data":{"default_rank_name":"live","categories":[""" +
                    """{"category":{"name":"推荐","feed_style":0},"sub":[""" +
                    """{"name":"热门","rank_name":"live","type":"getLives","feed_style":1},""" +
                    """{"name":"附近","rank_name":"nearby","type":"nearby","feed_style":1}]}]}}"""
            )
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() = backend.stop()
    }

    @Test
    fun helpersHandOnTheNearbyCategoryAndTheDrawerOpens() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        for (i in 0 until 300) {
            shadowOf(Looper.getMainLooper()).idle()
            if (InjectHelper.nearbyInterface != null) break
            Thread.sleep(10)
        }
        assertTrue(InjectHelper.nearbyInterface === NearbyInterfaceImpl)
        assertEquals("nearby", NearbyInterfaceImpl.category?.rank_name)

        main.findViewById<android.view.View>(R.id.home_top_more).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.main_drawer) is MainDrawerFragment)
    }

    @Test
    fun aDrawerOpenedByADragReportsItsOpenState() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val layout = main.findViewById<com.bralefen.customview.HjDrawerLayout>(R.id.main_drawer_layout)
        val drawer = main.findViewById<android.view.View>(R.id.main_drawer)
        val helper = MainDrawerHelper(layout, main.findViewById(R.id.main_content), drawer,
            kotlinx.coroutines.flow.MutableStateFlow(true), main) {}
        // The layout tells its listeners that a finger starts dragging (state 1), then the drawer is open.
        @Suppress("UNCHECKED_CAST")
        val listeners = androidx.drawerlayout.widget.DrawerLayout::class.java.getDeclaredField("mListeners")
            .apply { isAccessible = true }.get(layout) as List<androidx.drawerlayout.widget.DrawerLayout.DrawerListener>
        listeners.forEach { it.onDrawerStateChanged(1) }
        layout.openDrawer(drawer, false)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(helper.drawerOpenFlow.value)
    }

    @Test
    fun aFullRoomOverTheMainScreenHidesTheTabBar() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val tabBar = main.findViewById<android.view.View>(R.id.main_tab_bar)
        main.setWatchFull(true, 0)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(android.view.View.GONE, tabBar.visibility)
        main.setWatchFull(false, 0)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(android.view.View.VISIBLE, tabBar.visibility)
    }

    @org.junit.After
    fun resetActivePops() {
        val pops = com.bralefen.main.activedialog.manager.ActiveDialogPopManager
        pops.startCheck(com.bralefen.main.activedialog.manager.ActivePopType.UNLIVE_POP)
        pops.cancelCheck("test")
        pops.setCurrentScene(pops.HOME_TAB)
        com.bralefen.main.activedialog.manager.ActiveDialogNet.livePopRequested = false
    }
}
