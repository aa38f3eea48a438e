package com.bralefen.dialog.user

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.knightgroup.activities.KnightGroupBelongsActivity
import com.bralefen.standin.TestBackend
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.NumberUtils
import com.facebook.drawee.backends.pipeline.Fresco
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DialogUserProfileMySelfPRoomManagerTest {

    private lateinit var activity: Activity

    @Before
    fun setUp() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        if (!Fresco.hasBeenInitialized()) Fresco.initialize(activity.applicationContext)
        UserUtilsLite.accountPrefs().edit().putString(UserUtilsLite.KEY_UID, "1001")
            .putString(UserUtilsLite.KEY_NICKNAME, "").commit()
    }

    @After
    fun tearDown() {
        UserUtilsLite.accountPrefs().edit().clear().commit()
    }

    private fun open(): DialogUserProfileMySelfPRoomManager =
        DialogUserProfileMySelfPRoomManager(activity, false).also { it.setRoomId("r1"); it.show(true, false) }

    /** The own card shows the uid after the default name while no nickname is set; its close button closes it. */
    @Test
    fun ownCardShowsUidAndCloses() {
        val manager = open()
        assertTrue(manager.isShowing())
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(activity.getString(R.string.uk) + "1001", dialog.findViewById<TextView>(R.id.em6).text.toString())
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.ebc).visibility)

        dialog.findViewById<View>(R.id.dc7).performClick()
        assertFalse(manager.isShowing())
    }

    /** Seen by others, a hidden total shows the server's text as it is and a visible one is formatted, with no markers. */
    @Test
    fun othersSeeHiddenTotalsAsServerText() {
        val manager = open()
        val gift = MiniGiftBean().apply {
            display_totalsend = "***"
            display_totalreceive = "123456"
            display_totalxsb = "7"
            display_config = DisplayConfigBean().apply { hidden_sender = true }
        }
        manager.bindGiftTotals(gift)
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("***", dialog.findViewById<TextView>(R.id.e_y).text.toString())
        assertEquals(NumberUtils.formatStringCount("123456"), dialog.findViewById<TextView>(R.id.e_t).text.toString())
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.e_z).visibility)
        manager.dismiss()
    }

    /** A user whose privacy option hides the followings sees them masked on the own card, and a tap says why. */
    @Test
    fun hiddenFollowingsAreMasked() {
        val data = Files.createTempDirectory("backend").toFile()
        File(data, "Login/USER_INFO.json").apply { parentFile!!.mkdirs() }.writeText(
            """{"errno":0,"errmsg":"","data":{"uid":"1001","followings":12,
            "hidden_privilege":{"hidden_profiles":{"option_hidden_followings":"Y"}}}}"""
        )
        val backend = TestBackend.start(data)
        try {
            open()
            val dialog = ShadowDialog.getLatestDialog()
            val followings = dialog.findViewById<TextView>(R.id.e9z)
            repeat(500) {
                if (followings.text.toString() != "***") {
                    shadowOf(Looper.getMainLooper()).idle()
                    Thread.sleep(10)
                }
            }
            assertEquals("***", followings.text.toString())
            dialog.findViewById<View>(R.id.at5).performClick()
            assertEquals(activity.getString(R.string.akf), ShadowToast.getTextOfLatestToast())
        } finally {
            TestBackend.stop(backend)
        }
    }

    /** A signed-in user's knight row opens the belongs page with the row's club id, the room and the fetched group. */
    @Test
    fun knightRowOpensTheUsersGroup() {
        val data = Files.createTempDirectory("backend").toFile()
        File(data, "Login/USER_INFO.json").apply { parentFile!!.mkdirs() }.writeText(
            """{"errno":0,"errmsg":"","data":{"uid":"1001","knight_info":{"clubId":"7","clubMembers":3}}}"""
        )
        File(data, "KnightGroup/myClubInfo.json").apply { parentFile!!.mkdirs() }.writeText(
            """{"errno":0,"errmsg":"","data":{"clubInfo":{"clubId":7,"clubName":"星光团"}}}"""
        )
        UserUtilsLite.accountPrefs().edit().putString(UserUtilsLite.KEY_TOKEN, "t1").commit()
        val backend = TestBackend.start(data)
        try {
            open()
            val knight = ShadowDialog.getLatestDialog().findViewById<View>(R.id.dau)
            repeat(500) {
                if (knight.visibility != View.VISIBLE) {
                    shadowOf(Looper.getMainLooper()).idle()
                    Thread.sleep(10)
                }
            }
            knight.performClick()
            var started: android.content.Intent? = null
            repeat(500) {
                if (started == null) {
                    shadowOf(Looper.getMainLooper()).idle()
                    started = shadowOf(activity).nextStartedActivity
                    Thread.sleep(10)
                }
            }
            assertEquals("星光团", started!!.getStringExtra(KnightGroupBelongsActivity.EXTRA_CLUB_NAME))
            assertEquals("7", started!!.getStringExtra(KnightGroupBelongsActivity.EXTRA_UID))
            assertEquals("r1", started!!.getStringExtra(KnightGroupBelongsActivity.EXTRA_RELATE_ID))
        } finally {
            TestBackend.stop(backend)
        }
    }
}
