package com.bralefen.vip

import android.app.Application
import android.os.Looper
import com.bralefen.base.BaseApplication
import com.bralefen.manager.PreferenceManagerLite
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import java.io.File
import java.nio.file.Files
import java.time.Duration
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The member privileges: a new config version makes the manager fetch each grade's privileges
 * from MemberCenter/PRIVILEGE_CONFIG one after the other, keep the version once all are in, and
 * answer the privilege questions from them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VipMemberManagerTest {

    companion object {
        private lateinit var backend: BackendStandIn
        private lateinit var data: File

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            data = Files.createTempDirectory("backend").toFile()
            backend = TestBackend.start(data)
            File(data, "MemberCenter/CONFIG_VERSION.json").apply { parentFile!!.mkdirs() }
                .writeText("""{"errno":0,"errmsg":"","data":{"version":"v2"}}""")
            File(data, "MemberCenter/PRIVILEGE_CONFIG.json").writeText(
                """{"errno":0,"errmsg":"","data":[{"gradeCode":"big_r","privilegeProperty":
                   {"welcome":{"open":1,"text":"Hi","color":"#FF0000"},"gift_broadcast":{"open":0},
                    "exclusive_gift":{"open":1,"giftIds":["g7"]}}}]}"""
            )
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }
    }

    @Before
    fun context() = BaseApplication.init(RuntimeEnvironment.getApplication())

    @Test
    fun newVersionFetchesEveryGradeAndAnswersFromIt() {
        VipMemberManager.getInstance().loadConfigVersion()
        for (i in 0 until 600) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (PreferenceManagerLite.getStringPref("local_vip_member_config_version") == "v2") break
            Thread.sleep(10)
        }
        assertEquals("v2", PreferenceManagerLite.getStringPref("local_vip_member_config_version"))
        val asked = backend.requests().filter { it.path == "/MemberCenter/PRIVILEGE_CONFIG" }.map { it.body }
        assertEquals(3, asked.size)
        assertTrue(asked.toString(), asked[0].contains("levelCode=middle_r") && asked[1].contains("levelCode=big_r"))
        assertTrue(asked.toString(), "levelCode=super_r" in asked[2].split("&"))

        val manager = VipMemberManager.getInstance()
        assertEquals("Hi", manager.getWelcomeText("big_r"))
        assertFalse(manager.isGiftBroadcastOpen("big_r"))
        assertTrue(manager.hasExclusiveGift("big_r", "g7"))
        assertFalse(manager.hasExclusiveGift("big_r", "g8"))
    }
}
