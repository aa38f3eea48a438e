package com.bralefen.detail.watch.live.biz.gift.big

import android.app.Application
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.bean.chat.ChatGift
import com.bralefen.bean.comment.GiftBean
import com.bralefen.bean.comment.GiftRelativeInfo
import com.bralefen.detail.gift.model.GiftCustomRepeatBean
import com.bralefen.detail.gift.model.GiftEffectModel
import com.bralefen.embroidered.views.VideoGiftPlayView
import com.bralefen.standin.TestLooper.idleUntil
import com.bralefen.utils.FileUtilsLite
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.time.Duration

/**
 * A repeat-combo gift whose effect is already downloaded plays its portrait video full screen, and
 * the player is free again once the video has played through.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LiveBizFullEffectFragmentTest {

    private fun comboGift(effect: GiftEffectModel) = ChatGift().apply {
        type = 30
        mGiftBean = GiftBean().apply {
            relativeInfo = GiftRelativeInfo().apply {
                customRepeat = GiftCustomRepeatBean().apply {
                    number = 3
                    effect_v3 = listOf(effect)
                }
            }
        }
    }

    @Test
    fun repeatComboGiftPlaysItsPortraitEffect() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        val effect = GiftEffectModel().apply {
            url = "https://example.invalid/combo.zip"
            md5 = "c0ffee"
            ext = "zip"
        }
        val folder = File(FileUtilsLite.getGiftVideoPngDir(), "c0ffee")
        folder.mkdirs()
        File(folder, "combo.json").writeText(
            """{"f_l":{"w":1280,"h":720,"name":"l.mp4"},"f_p":{"w":720,"h":1280,"name":"p.mp4"}}"""
        )
        val portrait = File(folder, "p.mp4").absolutePath
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(portrait), ShadowMediaPlayer.MediaInfo(2000, 0))

        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = LiveBizFullEffectFragment.newInstance()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val player = fragment.requireView().findViewById<VideoGiftPlayView>(R.id.video_gift_play_view)

        fragment.onChat(comboGift(effect))
        idleUntil { player.isPlaying }
        assertTrue(player.isPlaying)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertFalse(player.isPlaying)
    }

    @Test
    fun aPlainGiftWithoutRelativeInfoPlaysNothing() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = LiveBizFullEffectFragment.newInstance()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val player = fragment.requireView().findViewById<VideoGiftPlayView>(R.id.video_gift_play_view)

        fragment.onChat(ChatGift().apply {
            type = 30
            mGiftBean = GiftBean()
        })
        shadowOf(Looper.getMainLooper()).idle()

        assertFalse(player.isPlaying)
    }
}
