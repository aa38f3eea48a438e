package com.bralefen.fansgroup

import android.app.Application
import android.os.Looper
import com.bralefen.base.BaseApplication
import com.bralefen.bean.ClubBean
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import java.io.File
import java.nio.file.Files
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The room's fans-group membership per anchor: loaded from Club/getClubInfo and kept. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FansGroupManagerTest {

    companion object {
        private lateinit var backend: BackendStandIn
        private lateinit var data: File

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            data = Files.createTempDirectory("backend").toFile()
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }

        private fun answer(text: String?) {
            val file = File(data, "Club/getClubInfo.json").apply { parentFile!!.mkdirs() }
            if (text == null) file.delete() else file.writeText(text)
        }
    }

    @Before
    fun context() = BaseApplication.init(RuntimeEnvironment.getApplication())

    private fun load(anchor: String): ClubBean? {
        val done = AtomicBoolean()
        val got = AtomicReference<ClubBean?>()
        FansGroupManager.getInstance().loadClubInfo(anchor) { got.set(it); done.set(true) }
        repeat(500) {
            if (done.get()) return got.get()
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        throw AssertionError("no answer")
    }

    @Test
    fun memberIsKeptForTheAnchorAndForgottenWhenNoLongerMember() {
        answer("""{"errno":0,"errmsg":"","data":{"club_id":"c7","club_name":"Stars","member_level":4,"is_member":true}}""")
        val club = load("a7")!!
        assertTrue(club.isTheMember())
        assertEquals(4, club.member_level)
        assertSame(club, FansGroupManager.getInstance().getClub("a7"))
        val query = backend.requests().last { it.path == "/Club/getClubInfo" }.query
        assertTrue(query, query.contains("anchor_uid=a7"))

        answer("""{"errno":0,"errmsg":"","data":{"club_id":"c7","is_member":false}}""")
        load("a7")
        assertNull(FansGroupManager.getInstance().getClub("a7"))
    }

    @Test
    fun failedRequestHandsOnWhatIsKnown() {
        val known = ClubBean().apply { anchor_uid = "a8"; isMember = true }
        FansGroupManager.getInstance().updateJoinedClub("a8", known)
        answer(null)
        assertSame(known, load("a8"))
    }
}
