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

/** The anchor's PK fight dialog: its candidates come from the backend, one is picked and invited with a setting. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PKFightDialogTest {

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

    private fun waitUntil(done: () -> Boolean) {
        for (i in 0 until 200) {
            if (done()) return
            Thread.sleep(25)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun theCandidatesLoadAndThePickedAnchorIsInvitedWithTheChosenSetting() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        answer("MultiPk/PK_OPTIONS", """{"errno":0,"errmsg":"","data":{"options":[{"topic":"礼物比拼","time_limit":"5分钟"}]}}""")
        answer("MultiPk/PK_CANDIDATES", """{"errno":0,"errmsg":"","data":{"more":false,"offset":2,"list":[
            {"liveid":"l2","author":{"uid":"u2","nickname":"主播二"}},
            {"liveid":"l3","author":{"uid":"u3","nickname":"主播三"}},
            {"liveid":"l4","author":{"uid":"u2","nickname":"主播二"}}]}}""")
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val invited = mutableListOf<String>()
        val dialog = PKFightDialog(activity)
        dialog.setOwnerActivity(activity)
        dialog.setInviteListener(object : `GiftPkInviteDialog$PKLinkInviteListener` {
            override fun onInvite(slaveLink: SlaveLink, inviteInfo: PKCompetitionInviteInfo?) {
                invited.add("${slaveLink.author.uid}/${inviteInfo?.topic}")
            }

            override fun onRandomMatch() {}
        })

        dialog.showWithSourceId("l1")
        val list = dialog.findViewById<PKSelectUserListView>(R.id.select_user_list_1)
        val rows = list.getChildAt(0) as RecyclerView
        waitUntil { list.dataCount > 0 }
        assertEquals(2, list.dataCount)
        assertTrue(backend.requests().any { it.path == "/MultiPk/PK_CANDIDATES" && it.query.contains("liveid=l1") })
        val invite = dialog.findViewById<Button>(R.id.invite_pk_btn)
        assertFalse(invite.isEnabled)

        rows.measure(0, 0)
        rows.layout(0, 0, 1000, 200)
        rows.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertTrue(invite.isEnabled)
        invite.performClick()
        assertFalse(dialog.isShowing)

        val confirm = ShadowDialog.getLatestDialog()
        assertTrue(confirm is GiftPkInviteConfirmDialog)
        assertEquals("向 主播三 发起PK", confirm.findViewById<TextView>(R.id.pk_invite_confirm_title).text.toString())
        confirm.findViewById<View>(R.id.pk_invite_confirm_ok).performClick()
        assertEquals(listOf("u3/礼物比拼"), invited)
    }
}
