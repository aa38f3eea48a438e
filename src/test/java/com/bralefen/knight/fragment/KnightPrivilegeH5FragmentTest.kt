package com.bralefen.knight.fragment

import android.webkit.WebView
import android.widget.RelativeLayout
import androidx.fragment.app.FragmentActivity
import com.bralefen.R
import com.bralefen.h5.H5UrlConstants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The knight H5 pages load their page into a web view in their container. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class KnightPrivilegeH5FragmentTest {

    @Test
    fun gloryPalacePageLoadsItsUrl() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = KnightGloryPalaceH5Fragment.newInstance("", "")
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()

        val container = fragment.requireView().findViewById<RelativeLayout>(R.id.web_container)
        val webView = container.getChildAt(0) as WebView
        assertEquals(H5UrlConstants.KNIGHT_GLORY_PALACE, shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun privilegePageDestroysItsWebViewWhenItIsRemoved() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = KnightPrivilegeH5Fragment.newInstance("", "")
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val webView = fragment.requireView().findViewById<RelativeLayout>(R.id.web_container).getChildAt(0) as WebView

        activity.supportFragmentManager.beginTransaction().remove(fragment).commitNow()
        assertTrue(shadowOf(webView).wasDestroyCalled())
    }
}
