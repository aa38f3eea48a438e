package com.bralefen.profile.me.my

import android.app.Application
import androidx.lifecycle.viewModelScope
import androidx.test.core.app.ApplicationProvider
import com.bralefen.bean.CommonMenuBean
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import com.bralefen.standin.TestLooper.idleUntil
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.launch
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The "my" page's menu: asked from the backend, its menu rows and its banner reach the flows. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MyUserViewModelTest {

    companion object {
        private lateinit var backend: BackendStandIn
        private lateinit var answer: File

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            answer = File(data, "user/myMenu.json").apply { parentFile!!.mkdirs() }
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() = backend.stop()
    }

    @Test
    fun theMenuAndBannerOfTheBackendReachTheFlows_updateMyMenusSendsThemAgain() {
        answer.writeText("""{"errno":0,"errmsg":"","data":{"menu":[{"desc":"我的任务","scheme":"a://task","redType":"num","redCount":2},{"desc":"设置"}],"ad":{"desc":"活动","url":"http://x/ad.png"}}}""")
        val viewModel = MyUserViewModel(ApplicationProvider.getApplicationContext())
        val menus = ArrayList<List<CommonMenuBean>>()
        viewModel.viewModelScope.launch { viewModel.getMenuFlow().collect { menus.add(it) } }

        viewModel.viewModelScope.launch { viewModel.getMyMenu() }
        idleUntil { menus.isNotEmpty() && viewModel.getAdBannerFlow().value != null }

        assertEquals(listOf("我的任务", "设置"), menus.single().map { it.desc })
        assertTrue(menus.single()[0].hasRedNum())
        assertEquals("活动", viewModel.getAdBannerFlow().value!!.desc)

        viewModel.updateMyMenus()
        idleUntil { menus.size == 2 }
        assertEquals(menus[0], menus[1])
    }

    @Test
    fun aMenuRequestThatSucceedsResumesTheCaller() {
        answer.writeText("""{"errno":0,"errmsg":"","data":{"menu":[{"desc":"设置"}],"ad":null}}""")
        val viewModel = MyUserViewModel(ApplicationProvider.getApplicationContext())
        var done = false

        viewModel.viewModelScope.launch {
            viewModel.getMyMenu()
            done = true
        }
        idleUntil { done }

        assertTrue(done)
    }

    @Test
    fun aFailedMenuRequestResumesTheCallerWithNullAndSendsNoMenu() {
        answer.writeText("""{"errno":1001,"errmsg":"busy","data":null}""")
        val viewModel = MyUserViewModel(ApplicationProvider.getApplicationContext())
        val menus = ArrayList<List<CommonMenuBean>>()
        viewModel.viewModelScope.launch { viewModel.getMenuFlow().collect { menus.add(it) } }
        var done = false
        var result: Any? = Unit

        viewModel.viewModelScope.launch {
            result = viewModel.getMyMenu()
            done = true
        }
        idleUntil { done }

        assertTrue(done)
        assertNull(result)
        assertTrue(menus.isEmpty())
        assertNull(viewModel.getAdBannerFlow().value)
    }
}
