package com.bralefen.expansionwall

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.bralefen.expansionwall.entity.ExpansionWallItem
import com.bralefen.expansionwall.viewmodel.ExpansionWallRestore
import com.bralefen.expansionwall.viewmodel.ExpansionWallViewModel
import com.bralefen.main.feed.rlw.PageList
import com.bralefen.main.feed.rlw.PageListType
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Poking a declaration's author goes to the backend and marks only that declaration as poked. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ExpansionWallPokeTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "ExpansionWall/PokeUser.json").apply { parentFile!!.mkdirs() }
                .writeText("""{"errno":0,"errmsg":"","time":0,"data":{}}""")
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }
    }

    @Test
    fun pokeMarksOnlyThatDeclaration() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val model = ExpansionWallViewModel(app)
        model.restoreState(ExpansionWallRestore(2, true, listOf(ExpansionWallItem(uid = 10, id = 1), ExpansionWallItem(uid = 20, id = 2))))
        var page: PageList<ExpansionWallItem>? = null
        val scope = CoroutineScope(Dispatchers.Main.immediate)
        scope.launch { page = model.pageList.first() }
        model.pokeUser(app, 2)
        val deadline = System.currentTimeMillis() + 10_000
        while (page == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        scope.cancel()
        val poked = page!!
        assertEquals(PageListType.DIFF, poked.type)
        assertEquals(listOf(false, true), poked.data!!.map { it.isPoked })
        assertEquals(listOf(false, false), poked.oldList!!.map { it.isPoked })
        assertEquals("/ExpansionWall/PokeUser", backend.requests().last().path)
    }
}
