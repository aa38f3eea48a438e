package com.bralefen.detail.refactor.livefeature.actionbar

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.bralefen.detail.refactor.dialog.WatchMoreDialog
import com.prinono.zego.PlayBottomView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The party room's bar: a user on the mic gets the link button (selected while linked), whose tap
 * opens his mic view; the room settings button shows for editors and opens the room's settings;
 * hiding the bar hides the mic view.
 */
@RunWith(RobolectricTestRunner::class)
class PlayBottomActionManagerTest {

    @Test
    fun partyRoomBarShowsTheMicAndSettingButtons() {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val bar = PlayBottomView(controller.get())
        val manager = PlayBottomActionManager(bar, controller.get())
        val taps = mutableListOf<String>()
        manager.setLinkCallback(WatchMoreDialog.LinkCallback { 2 })
        manager.setLinkEnabled(false)
        manager.setProomAction(object : IPlayProomAction {
            override fun onWatchViewClick(view: View) {
                taps += "mic"
            }

            override fun hideWatchView() {
                taps += "hide"
            }

            override fun onCollectClick() {}

            override fun onSettingClick() {
                taps += "setting"
            }
        })
        assertEquals(View.GONE, bar.getLinkButton().visibility)
        assertEquals(View.GONE, bar.getSettingButton().visibility)

        manager.showLinkLayout(false, false)
        manager.setSettingVisible(true)
        assertEquals(View.VISIBLE, bar.getLinkButton().visibility)
        assertTrue(bar.getLinkButton().isSelected)
        bar.getLinkButton().performClick()
        bar.getSettingButton().performClick()
        manager.setVisible(false)
        assertEquals(listOf("mic", "setting", "hide"), taps)

        manager.showNormalLayout(false, false)
        manager.setSettingVisible(false)
        assertEquals(View.GONE, bar.getLinkButton().visibility)
        assertEquals(View.GONE, bar.getSettingButton().visibility)
        controller.pause().stop().destroy()
    }
}
