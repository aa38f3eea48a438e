package com.bralefen.live.audio

import android.app.Application
import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.bralefen.bean.AuchorBean
import com.bralefen.views.AudioLiveHeadView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Audio-only live mode: the anchor's head shows, its image goes to the host, the speaker ring pulses, reset reports the stop once. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LiveAudioFragmentTest {

    class Host : FragmentActivity(), LiveAudioFragment.Listener {
        val images = mutableListOf<Pair<String?, String?>>()
        val stops = mutableListOf<Boolean>()
        override fun onImageUpdated(dynamicImgUrl: String?, imgUrl: String?) {
            images += dynamicImgUrl to imgUrl
        }

        override fun onAudioStopped(destroy: Boolean) {
            stops += destroy
        }
    }

    @Test
    fun audioModeShowsTheAnchorAndReportsItsImageAndStop() {
        val host = Robolectric.buildActivity(Host::class.java).setup().get()
        val fragment = LiveAudioFragment.newInstance()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val head = fragment.view as AudioLiveHeadView
        head.visibility = View.INVISIBLE

        fragment.setLiveAudioMode("", "img1", AuchorBean().apply { nickname = "Ann" }, true)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, head.visibility)
        assertEquals("Ann", head.nicknameView.text.toString())
        assertEquals(listOf<Pair<String?, String?>>("" to "img1"), host.images)

        fragment.startAudioSpeakerAnimation()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(head.isSpeakerAnimating())
        fragment.stopAudioSpeakerAnimation()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(head.isSpeakerAnimating())

        fragment.resetState()
        fragment.resetState()
        assertEquals(View.INVISIBLE, head.visibility)
        assertEquals(listOf(false), host.stops)
    }
}
