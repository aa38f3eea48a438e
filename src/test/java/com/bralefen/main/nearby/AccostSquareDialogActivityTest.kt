package com.bralefen.main.nearby

import android.app.Activity
import android.os.Looper
import android.view.View
import com.bralefen.standin.TestBackend
import java.io.File
import java.nio.file.Files
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The accost square shows the nearby square's page (Nearby/d): the random accost card and the people. */
@RunWith(RobolectricTestRunner::class)
class AccostSquareDialogActivityTest {

    @Test
    fun showsTheAccostCardAndThePeople() {
        val data = Files.createTempDirectory("backend").toFile()
        File(data, "Nearby/d.json").apply { parentFile!!.mkdirs() }.writeText(
            """{"errno":0,"errmsg":"","data":{"more":false,"offset":"1","accost":{"msg_id":1,"msg_content":"一起聊聊吧","surplus_num":3},""" +
                """"list":[{"uid":"u5","nickname":"小雨","signature":"喜欢唱歌"}]}}"""
        )
        val backend = TestBackend.start(data)
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        AccostSquareDialogActivity.start(caller)
        val page = Robolectric.buildActivity(AccostSquareDialogActivity::class.java, shadowOf(caller).nextStartedActivity).setup().get()
        var person: View? = null
        var accost: View? = null
        for (i in 0 until 500) {
            shadowOf(Looper.getMainLooper()).idle()
            person = find(page.window.decorView, "小雨")
            accost = find(page.window.decorView, "一起聊聊吧")
            if (person != null && accost != null) break
            Thread.sleep(10)
        }
        TestBackend.stop(backend)
        assertNotNull(accost)
        assertNotNull(person)
    }

    private fun find(root: View, text: String): View? =
        ArrayList<View>().also { root.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.firstOrNull { it.isShown }
}
