package com.prinono.zego.widgets

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.bean.link.SlaveLink
import com.bralefen.pk.competition.model.PKCompetitionInviteInfo
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import com.facebook.drawee.backends.pipeline.Fresco
import java.io.File
import java.nio.file.Files
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The gift PK invite: the anchor's friends come from the backend (repeats dropped), one is picked and invited. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GiftPkInviteDialogTest {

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
    }

    private fun answer(path: String, json: String) {
        val file = File(data, "$path.json")
        file.parentFile!!.mkdirs()
        file.writeText(json)
    }

    @Test
    fun theFriendsLoadAndThePickedFriendIsInvited() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        if (!Fresco.hasBeenInitialized()) Fresco.initialize(RuntimeEnvironment.getApplication())
        answer("MultiPk/PK_OPTIONS", """{"errno":0,"errmsg":"","data":{"options":[{"topic":"礼物比拼","time_limit":"5分钟"}]}}""")
        answer("MultiPk/PK_FRIENDS", """{"errno":0,"errmsg":"","data":{"more":false,"offset":3,"friends":[
            {"liveid":"l2","watching":12,"author":{"uid":"u2","nickname":"好友二"}},
            {"liveid":"l3","watching":5,"author":{"uid":"u3","nickname":"好友三"}},
            {"liveid":"l4","author":{"uid":"u2","nickname":"好友二"}}]}}""")
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val invited = mutableListOf<String>()
        val dialog = GiftPkInviteDialog(activity)
        dialog.setInviteListener(object : `GiftPkInviteDialog$PKLinkInviteListener` {
            override fun onInvite(slaveLink: SlaveLink, inviteInfo: PKCompetitionInviteInfo?) {
                invited.add("${slaveLink.author.uid}/${inviteInfo?.topic}")
            }

            override fun onRandomMatch() {}
        })

        dialog.showInvite("r1")
        val list = dialog.findViewById<PKSelectUserListView>(R.id.gift_pk_invite_friends)
        for (i in 0 until 200) {
            if (list.dataCount > 0) break
            Thread.sleep(25)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(2, list.dataCount)
        assertEquals("选择一位好友发起PK", dialog.findViewById<TextView>(R.id.gift_pk_invite_status).text.toString())
        assertTrue(backend.requests().any { it.path == "/MultiPk/PK_FRIENDS" && it.query.contains("relateid=r1") })
        val invite = dialog.findViewById<Button>(R.id.invite_pk_btn)
        assertFalse(invite.isEnabled)

        val rows = list.getChildAt(0) as RecyclerView
        rows.measure(0, 0)
        rows.layout(0, 0, 1000, 200)
        rows.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        invite.performClick()
        assertFalse(dialog.isShowing)
        val confirm = ShadowDialog.getLatestDialog()
        assertTrue(confirm is GiftPkInviteConfirmDialog)
        confirm.findViewById<View>(R.id.pk_invite_confirm_ok).performClick()
        assertEquals(listOf("u3/礼物比拼"), invited)
    }
}
