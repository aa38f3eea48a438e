package com.bralefen.detail.watch.live.biz.fly

import android.app.Application
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.bralefen.bean.AuchorBean
import com.bralefen.bean.chat.ChatShareVideo
import com.bralefen.detail.fly.FlyItemView
import com.bralefen.detail.watch.live.biz.fly.event.LiveFlySharedVideoEvent
import com.bralefen.play.BralefenPlayView
import com.bralefen.share.VideoPreviewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A video shared into the room flies across the fly lane; its preview screen plays the video. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LiveFlyFragmentTest {

    private fun flyItems(view: View): List<FlyItemView> = when (view) {
        is FlyItemView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { flyItems(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun sharedVideoFliesAndItsPreviewPlays() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = LiveFlyFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()

        val video = ChatShareVideo().apply {
            mAuchorBean = AuchorBean().apply { uid = "u1"; nickname = "Ann" }
            url = "https://example.invalid/v.mp4"
            videoid = "v1"
        }
        fragment.dispatchEvent(LiveFlySharedVideoEvent(video))
        shadowOf(Looper.getMainLooper()).idle()
        val item = flyItems(fragment.requireView()).single()
        assertEquals("v1", item.flyItem.videoId)

        VideoPreviewActivity.start(activity, VideoPreviewActivity.FlyVideoData().apply { url = video.url })
        val intent = shadowOf(activity).nextStartedActivity
        val preview = Robolectric.buildActivity(VideoPreviewActivity::class.java, intent).setup().get()
        val content = preview.findViewById<ViewGroup>(android.R.id.content)
        assertNotNull((content.getChildAt(0) as ViewGroup).getChildAt(0) as BralefenPlayView)
    }
}
