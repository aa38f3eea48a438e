package com.bralefen.detail.refactor.livefeature.proom.dialog

import android.app.Activity
import android.app.Application
import android.view.View
import android.webkit.WebView
import com.bralefen.R
import com.bralefen.base.BaseApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The party room's notice sheet opens on the notice page of the room and its host. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PRoomNoticeDialogTest {

    @Test
    fun showNoticeOpensTheRoomsNoticePage() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        BaseApplication.init(activity.application)
        val dialog = PRoomNoticeDialog(activity)
        dialog.showNotice("live7", "host9")
        assertTrue(dialog.isShowing)
        val web = dialog.findViewById<WebView>(R.id.notice_web_view)
        val url = shadowOf(web).lastLoadedUrl
        assertTrue(url, url.startsWith(PRoomNoticeDialog.NOTICE_URL + "?liveId=live7&"))
        assertTrue(url, url.contains("&authorId=host9&"))
        assertEquals(View.INVISIBLE, web.visibility)
    }
}
