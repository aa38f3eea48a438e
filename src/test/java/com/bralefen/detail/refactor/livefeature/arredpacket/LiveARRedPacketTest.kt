package com.bralefen.detail.refactor.livefeature.arredpacket

import android.app.Application
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.bean.chat.ChatARRedPacket
import com.bralefen.detail.refactor.livefeature.LiveHost
import com.facebook.drawee.backends.pipeline.Fresco
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** The AR red packet over a portrait room: the host's packets are announced, and a guest who taps the AR icon is sent to log in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LiveARRedPacketTest {

    @Test
    fun hostsPacketsAreAnnouncedAndAGuestIsSentToLogin() {
        val app = RuntimeEnvironment.getApplication()
        BaseApplication.init(app)
        if (!Fresco.hasBeenInitialized()) Fresco.initialize(app)
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val activity = controller.get()
        val root = LayoutInflater.from(activity).inflate(R.layout.live_ar_red_packet, null)
        val feature = LiveARRedPacket()
        feature.setLiveHost(LiveHost(activity, root, null))
        feature.initView(root)

        feature.onChatReceived(ChatARRedPacket().apply { type = 179; status = 2 })
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("主播发红包啦~点击右下角红包开抢", ShadowToast.getTextOfLatestToast())

        root.findViewById<View>(R.id.draweeIconView).performClick()
        assertEquals("com.bralefen.login.MobileLoginActivity",
                shadowOf(activity).nextStartedActivity.component?.className)

        feature.destroy()
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
    }
}
