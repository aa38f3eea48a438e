package com.bralefen.fansgroup

import android.app.Application
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.fansgroup.beanv2.ClubInfo
import com.bralefen.fansgroup.chat.GroupChat
import com.facebook.drawee.backends.pipeline.Fresco
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** The fans group card: what it shows of the group, its chat controls and the manager's editor. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FansGroupCardViewTest {

    private fun card(uid: String, chat: GroupChat?) = FansGroupCardView.FansGroupCardClass(
        anchorID = "a1", clubId = "c1", anchorName = "主播", headerImage = "",
        groupStageConfig = ClubInfo.StageConfig(android.R.drawable.star_on, 0, 0, 0, intArrayOf(1, 2, 3), 0), fansCount = 1,
        fansNotice = "", groupLevel = 3, process = 5, colonel_uid = "u9", target = 10, isMaxLevel = false,
        monthScore = 0, monthRank = 0, clubName = "真爱团", uid = uid, vipInfo = null, groupChat = chat,
        joinedStatus = 1, superFansCount = 0
    )

    @Test
    fun cardShowsTheGroupAndOnlyTheManagerOpensTheEditor() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        if (!Fresco.hasBeenInitialized()) Fresco.initialize(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val view = FansGroupCardView(activity)

        view.bind(card("u2", GroupChat(7, "群", "", 2)), "u2")
        assertEquals("真爱团", view.findViewById<TextView>(R.id.club_name).text.toString())
        assertEquals("公告：欢迎加入粉丝团", view.findViewById<TextView>(R.id.club_notice).text.toString())
        assertEquals("Lv.3", view.findViewById<TextView>(R.id.group_level).text.toString())
        assertEquals(View.GONE, view.findViewById<View>(R.id.owner_badge).visibility)
        val apply = view.findViewById<TextView>(R.id.chat_apply)
        assertEquals("进入群聊", apply.text.toString())
        view.refreshChat()
        assertEquals("已申请群聊", apply.text.toString())
        assertFalse(apply.isEnabled)
        view.decreaseFansCount()
        view.decreaseFansCount()
        assertEquals("0", view.findViewById<TextView>(R.id.fans_count).text.toString())
        view.findViewById<View>(R.id.club_name).performClick()
        assertNull(shadowOf(activity).nextStartedActivity)

        view.bind(card("u9", null), "u9")
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.owner_badge).visibility)
        view.findViewById<View>(R.id.club_name).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(ModifyClubNameActivity::class.java.name, intent.component?.className)
        assertEquals("c1", intent.getStringExtra("club_id"))

        // The editor refuses an empty name.
        val editor = Robolectric.buildActivity(ModifyClubNameActivity::class.java, intent.putExtra("club_name", " ")).setup().get()
        val root = editor.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as LinearLayout
        (root.getChildAt(1) as EditText).setText("")
        (root.getChildAt(3) as Button).performClick()
        assertEquals("名称不能为空", ShadowToast.getTextOfLatestToast())
        assertFalse(editor.isFinishing)
    }
}
