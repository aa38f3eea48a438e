package com.bralefen.main.home.banner

import android.app.Application
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.bralefen.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The bottom banner opens its scheme in the H5 page when its picture is tapped; its close button opens nothing. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HomeBottomBannerFragmentTest {

    @Test
    fun tappedBannerOpensItsSchemeOffTheMainPage_closeOpensNothing() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val banner = HomeBottomBanner(pic = "", scheme = "https://example.invalid/a", scheme_public_room = "https://example.invalid/room", scene = "home")
        val fragment = HomeBottomBannerFragment.newInstance(banner)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        val view = fragment.requireView()

        view.findViewById<android.view.View>(R.id.home_bottom_banner_close).performClick()
        assertNull(shadowOf(activity).nextStartedActivity)

        // the host is not MainActivity, so the plain scheme is opened, not the public room one
        view.findViewById<android.view.View>(R.id.home_bottom_banner_image).performClick()
        assertEquals("https://example.invalid/a", shadowOf(activity).nextStartedActivity.getStringExtra("URL"))
    }
}
