package com.bralefen.personparty.view

import android.app.Application
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bralefen.personparty.listener.IPersonalSelectListener
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The personal party's topic picker: topics in rows of three, the current one marked, a tap reports the topic. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PersonPartyToPicViewTest {

    private fun cell(view: PersonPartyToPicView, row: Int, column: Int): TextView =
        (view.getChildAt(row) as ViewGroup).getChildAt(column) as TextView

    @Test
    fun topicsFillRowsOfThreeAndATapReportsTheTopic() {
        val context = RuntimeEnvironment.getApplication()
        val view = PersonPartyToPicView(context)
        val picked = mutableListOf<String>()
        view.setSelectListener(object : IPersonalSelectListener {
            override fun onTopicSelected(topic: String) { picked += topic }
            override fun onNameSelected(name: String, des: String) {}
        })
        view.setTopics(listOf("唱歌", "跳舞", "聊天", "游戏", null, "学习", "读书"), "聊天")

        assertEquals(3, view.childCount)
        assertEquals("唱歌", cell(view, 0, 0).text.toString())
        assertEquals(View.INVISIBLE, cell(view, 1, 1).visibility)
        assertEquals("读书", cell(view, 2, 0).text.toString())
        assertEquals(View.INVISIBLE, cell(view, 2, 1).visibility)
        assertEquals(View.INVISIBLE, cell(view, 2, 2).visibility)

        val white = context.resources.getColor(com.qihoo.qchatkit.R.color.white)
        assertEquals(white, cell(view, 0, 2).currentTextColor)
        assertEquals(context.resources.getColor(com.bralefen.R.color.g), cell(view, 0, 1).currentTextColor)

        cell(view, 0, 1).performClick()
        cell(view, 1, 1).performClick()
        assertEquals(listOf("跳舞"), picked)
    }
}
