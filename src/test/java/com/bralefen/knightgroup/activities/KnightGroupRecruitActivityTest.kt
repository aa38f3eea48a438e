package com.bralefen.knightgroup.activities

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

/** The recruit page lists the recruiting knight groups of KnightGroup/recruitList, a GroupRecruitViewHolder row each. */
@RunWith(RobolectricTestRunner::class)
class KnightGroupRecruitActivityTest {

    @Test
    fun listsTheRecruitingGroups() {
        val data = Files.createTempDirectory("backend").toFile()
        File(data, "KnightGroup/recruitList.json").apply { parentFile!!.mkdirs() }.writeText(
            """{"errno":0,"errmsg":"","data":{"offset":1,"more":false,"list":[{"club_name":"星辰团","declaration":"一起守护",""" +
                """"club_members":12,"club_members_total":50,"apply_status":0,"club_id":7}]}}"""
        )
        val backend = TestBackend.start(data)
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        KnightGroupRecruitActivity.start(caller)
        val page = Robolectric.buildActivity(KnightGroupRecruitActivity::class.java, shadowOf(caller).nextStartedActivity).setup().get()
        var row: View? = null
        for (i in 0 until 500) {
            shadowOf(Looper.getMainLooper()).idle()
            row = ArrayList<View>().also { page.window.decorView.findViewsWithText(it, "一起守护", View.FIND_VIEWS_WITH_TEXT) }.firstOrNull { it.isShown }
            if (row != null) break
            Thread.sleep(10)
        }
        TestBackend.stop(backend)
        assertNotNull(row)
    }
}
