package com.bralefen.detail.watch.live.biz.ogre

import android.app.Application
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.bralefen.bean.chat.ChatGift
import com.bralefen.bean.comment.PKActionItem
import com.bralefen.detail.gift.RenderGiftInfo
import com.bralefen.detail.gift.model.GiftEffectModel
import com.bralefen.ogre.Ogre3DController
import com.bralefen.video_render.engine.TargetScreenSurface
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The 3D effect fragment draws into its container's shared surface and reports how each effect
 * went to the container; buff effects are not reported. Without the engine every effect fails.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OgreFragmentTest {

    class Host : Fragment(), OgreContainer, GuardAnimCallback {
        override val renderSurface = TargetScreenSurface()
        val events = mutableListOf<String>()

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?): View =
            FrameLayout(inflater.context).apply { id = View.generateViewId() }

        override fun onEffectStart() {
            events.add("start")
        }

        override fun onEffectEnd() {
            events.add("end")
        }

        override fun onEffectFailed() {
            events.add("failed")
        }

        override fun onProgressUpdate(beidaProgress: PKActionItem.PKProgress) {
            events.add("progress")
        }

        override fun onGiftResult(chatGift: ChatGift, type: Int, success: Boolean) {
            events.add("gift $type $success")
        }
    }

    @Test
    fun effectsDrawOnTheSharedSurfaceAndReportToTheContainer() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val host = Host()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, host).commitNow()
        val fragment = OgreFragment.create(true)
        host.childFragmentManager.beginTransaction().add(host.requireView().id, fragment).commitNow()

        // Shared-screen mode: no view of its own, the container's surface is the target.
        assertNull(fragment.view)
        assertSame(host.renderSurface, Ogre3DController.getInstance().targetSurface)

        val info = RenderGiftInfo(ChatGift())
        fragment.dispatchEvent(OgreEvent.Show3DGiftEffect(info))
        fragment.dispatchEvent(OgreEvent.ShowVirtualPk(info))
        fragment.dispatchEvent(OgreEvent.ShowBuffEffect(GiftEffectModel()))
        assertEquals(listOf("failed", "failed"), host.events)

        // The controller lets go of the surface when the fragment is destroyed.
        host.childFragmentManager.beginTransaction().remove(fragment).commitNow()
        assertNull(Ogre3DController.getInstance().targetSurface)
    }
}
