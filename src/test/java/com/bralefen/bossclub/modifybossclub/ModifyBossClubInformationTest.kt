package com.bralefen.bossclub.modifybossclub

import android.app.Application
import android.os.Looper
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import com.lidroid.xutils.BaseBean
import java.io.File
import java.nio.file.Files
import java.util.concurrent.atomic.AtomicReference
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Renaming a boss club is a GET of updateName with the room and the new name in the query. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ModifyBossClubInformationTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "BossClub/updateName.json").apply { parentFile!!.mkdirs() }
                .writeText("""{"errno":0,"errmsg":"","data":{"errmsg":"ok"}}""")
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }
    }

    @Test
    fun renameGoesOutAsAGetWithRoomAndName() {
        val got = AtomicReference<Either<Failure, BaseBean>>()
        ModifyBossClubInformation().run(ModifyBossClubNameParams(5, "Tigers")) { got.set(it) }
        repeat(500) {
            if (got.get() == null) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
        }
        assertEquals("ok", (got.get() as Either.Right).b.errmsg)
        val request = backend.requests().last()
        assertEquals("GET", request.method)
        assertEquals("/BossClub/updateName", request.path)
        assertTrue(request.query, request.query.contains("roomId=5") && request.query.contains("name=Tigers"))
    }
}
