package com.bralefen.imgift.view

import android.app.Activity
import android.app.Application
import com.bralefen.base.BaseApplication
import com.bralefen.bean.AuchorBean
import com.bralefen.newimchat.giftplay.ImBigGiftWrapper
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The IM chat's gift preview outside a dialog: its big gift wrapper draws the full-screen effects on the preview's vote surface. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ImChatGiftPreViewTest {

    @Test
    fun theBigGiftWrapperDrawsOnThePreviewsVoteSurface() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = ImChatGiftPreView(activity, null)
        activity.setContentView(view)
        view.setListener(object : ImChatGiftPreView.GiftPreviewListener {
            override fun getActivity(): Activity = activity
            override fun isStop() = false
            override fun getAuchorBean(): AuchorBean? = null
            override fun getReceiverUid() = "2"
            override fun isFromDialog() = false
            override fun isisHorizonta() = false
        })

        view.setupGiftViews()

        val wrapper = ImChatGiftPreView::class.java.getDeclaredField("bigGiftWrapper").apply { isAccessible = true }.get(view)
        assertNotNull(view.voteSurface)
        assertSame(view.voteSurface, ImBigGiftWrapper::class.java.getDeclaredField("voteSurface").apply { isAccessible = true }.get(wrapper))
    }
}
