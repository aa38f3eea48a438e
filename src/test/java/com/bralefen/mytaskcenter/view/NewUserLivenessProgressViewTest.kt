package com.bralefen.mytaskcenter.view

import android.app.Activity
import android.app.Application
import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.mytask.bean.NewMissionBean
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The new-user mission's progress bar, inside the stage images' view that passes every mission on.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NewUserLivenessProgressViewTest {

    @Test
    fun aMissionWithProgressButNoStagesShowsNoStages() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = NewUserProgressView(activity, null)
        val mission = NewMissionBean().apply {
            progress = NewMissionBean.Progress().apply { num = "3"; goal = "10" }
        }
        view.setData(mission, null)
        assertEquals(0, view.findViewById<android.view.ViewGroup>(R.id.d5l).childCount)
    }
}
