package com.bralefen.detail.poptips

import android.os.Looper
import android.view.View
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class WatchRoomPopupManagerTest {

    private class CountingTips : PopupTips(View(ApplicationProvider.getApplicationContext())) {
        var shown = 0
        override fun initViews() {}
        override fun isViewShown() = true
        override fun showTips() { shown++ }
    }

    @Test
    fun queuedTipShowsOnlyWhenTheRoomAllowsPopups() {
        var allow = false
        val manager = WatchRoomPopupManager(object : WatchRoomPopupListener {
            override fun canShowPopup() = allow
        })
        val refused = CountingTips()
        manager.addTip(refused)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, refused.shown)

        allow = true
        val accepted = CountingTips()
        manager.addTip(accepted)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, refused.shown)
        assertEquals(1, accepted.shown)
    }
}
