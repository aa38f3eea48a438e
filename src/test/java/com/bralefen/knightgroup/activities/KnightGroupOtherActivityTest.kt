package com.bralefen.knightgroup.activities

import android.app.Activity
import android.os.Looper
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.bralefen.R
import com.bralefen.knightgroup.fragment.recruit.SealedGroupRecruit.GroupRecruitItem
import com.bralefen.knightgroup.fragment.recruit.SealedGroupRecruitViewHolder.GroupRecruitViewHolder
import com.bralefen.standin.TestBackend
import java.io.File
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A tap on a recruit row opens that knight group's page, which loads the group by its club id and shows it. */
@RunWith(RobolectricTestRunner::class)
class KnightGroupOtherActivityTest {

    @Test
    fun aRecruitRowOpensItsGroupsPage() {
        val data = Files.createTempDirectory("backend").toFile()
        File(data, "KnightGroup/groupInfo.json").apply { parentFile!!.mkdirs() }.writeText(
            """{"errno":0,"errmsg":"","data":{"info":{"clubName":"星河团","clubMembers":3,"clubMembersTotal":50},"list":[]}}"""
        )
        val backend = TestBackend.start(data)
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val parent = FrameLayout(host)
        val holder = GroupRecruitViewHolder.create(parent)
        holder.bind(
            GroupRecruitItem(
                "", GroupRecruitItem.LevelRelated("星河团", "", "#FF3366"), "10级", "欢迎加入",
                GroupRecruitItem.MemberCount(3, 50), 0, 42
            )
        )
        assertEquals("成员：3/50", holder.itemView.findViewById<TextView>(R.id.member_count_view).text.toString())

        holder.itemView.findViewById<ViewGroup>(R.id.root_layout).performClick()

        val intent = shadowOf(host).nextStartedActivity
        assertEquals(KnightGroupOtherActivity::class.java.name, intent.component!!.className)
        val page = Robolectric.buildActivity(KnightGroupOtherActivity::class.java, intent).setup().get()
        val texts = mutableListOf<String>()
        fun collect(v: android.view.View) {
            if (v is TextView) texts += v.text.toString()
            if (v is ViewGroup) for (i in 0 until v.childCount) collect(v.getChildAt(i))
        }
        for (i in 0 until 500) {
            texts.clear()
            collect(page.window.decorView)
            if (texts.contains("星河团")) break
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        TestBackend.stop(backend)
        assertTrue(texts.toString(), texts.contains("守护团ID：42") && texts.contains("星河团") && texts.contains("成员：3/50"))
        assertTrue(backend.requests().any { it.path == "/KnightGroup/groupInfo" && it.query?.contains("group_id=42") == true })
    }
}
