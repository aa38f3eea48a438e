package com.bralefen.picturecreate.fragment

import android.app.Application
import androidx.fragment.app.FragmentActivity
import com.bralefen.R
import com.bralefen.picturecreate.PhotoSelectManager
import com.bralefen.picturecreate.manager.PhotoItem
import com.bralefen.play.BralefenPlayView
import org.junit.After
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VideoEffectFragmentTest {

    @After
    fun tearDown() = PhotoSelectManager.getInstance().clear()

    @Test
    fun opensOnTheFirstSelectedVideo() {
        val video = PhotoItem(0, "v1", "v1.mp4", null, "bucket", 0L).apply {
            mediaType = 2
            path = "/tmp/v1.mp4"
            copyPath = path
        }
        PhotoSelectManager.getInstance().select(video)

        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = VideoEffectFragment.create()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()

        assertNotNull(fragment.requireView().findViewById<BralefenPlayView>(R.id.iK))
    }
}
