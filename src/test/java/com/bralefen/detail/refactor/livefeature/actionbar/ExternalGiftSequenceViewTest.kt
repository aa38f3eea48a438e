package com.bralefen.detail.refactor.livefeature.actionbar

import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.bralefen.detail.refactor.livefeature.actionbar.bean.ExternalGiftSequenceBean
import com.bralefen.standin.TestBackend
import com.prinono.zego.PlayBottomView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.nio.file.Files
import java.time.Duration

/** The bar shows the manager's sequence with its cool-down; a tap after it sends the gift (OutlayGift/send). */
@RunWith(RobolectricTestRunner::class)
class ExternalGiftSequenceViewTest {

    @Test
    fun barShowsTheSequenceCoolsDownAndSendsOnTap() {
        val backend = TestBackend.start(Files.createTempDirectory("backend").toFile())
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val bar = PlayBottomView(activity)
        val manager = ExternalGiftSequenceManager.create()
        manager.bind(bar, null)
        manager.setAuthorId("a1")
        manager.setRelateId("r1")
        manager.onSequenceResponse(ExternalGiftSequenceBean().apply {
            taskId = 5
            ext = "{\"giftName\":\"小花\",\"coolTime\":2,\"usableNum\":0}"
        })
        val label = bar.externalGiftSequence.getChildAt(0) as TextView
        try {
            assertEquals("小花 2s", label.text.toString())
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            assertEquals("小花", label.text.toString())
            bar.externalGiftSequence.performClick()
            val end = System.currentTimeMillis() + 10_000
            while (backend.requests().none { it.path == "/j/OutlayGift/send" } && System.currentTimeMillis() < end) {
                Thread.sleep(20)
            }
            assertTrue(backend.requests().toString(), backend.requests().any { it.path == "/j/OutlayGift/send" && it.body.contains("a1") })
        } finally {
            TestBackend.stop(backend)
        }
    }
}
