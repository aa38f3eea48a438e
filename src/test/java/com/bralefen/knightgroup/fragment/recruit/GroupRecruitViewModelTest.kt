package com.bralefen.knightgroup.fragment.recruit

import android.app.Application
import android.os.Looper
import com.bralefen.base.BaseApplication
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import java.io.File
import java.nio.file.Files
import java.time.Duration
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The knight groups' recruit list: a search key loads the first page of KnightGroup/recruitList,
 * and joining a group turns its row to joined without a new request.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GroupRecruitViewModelTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "KnightGroup/recruitList.json").apply { parentFile!!.mkdirs() }.writeText(
                """{"errno":0,"errmsg":"","data":{"offset":20,"more":true,"list":[
                {"club_id":7,"club_name":"Night Watch","club_members":3,"club_members_total":10,"apply_status":0}]}}""")
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }
    }

    @Test
    fun aKeyLoadsTheRecruitingGroupsAndJoiningMarksTheRow() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        val model = GroupRecruitViewModel(RuntimeEnvironment.getApplication())
        model.setRecruitKey("night")
        for (i in 0 until 300) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (model.getItems().isNotEmpty()) break
            Thread.sleep(10)
        }
        val row = model.getItems().single() as SealedGroupRecruit.GroupRecruitItem
        assertEquals("Night Watch", row.level.clubName)
        assertEquals(true, model.hasData.value)
        assertTrue(backend.requests().last { it.path == "/KnightGroup/recruitList" }.query.contains("recruit_key=night"))

        model.updateJoinState(row, 0, true)
        assertEquals(1, (model.getItems()[0] as SealedGroupRecruit.GroupRecruitItem).applyState)
    }
}
