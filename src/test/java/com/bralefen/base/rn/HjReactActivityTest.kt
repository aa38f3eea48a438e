package com.bralefen.base.rn

import android.app.Activity
import android.app.Application
import com.bralefen.base.BaseApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A React Native page is opened from a link: its query names the page and becomes the page's props. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HjReactActivityTest {

    @Before
    fun setUp() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
    }

    @Test
    fun aLinkOpensItsPageWithTheQueryAsProps() {
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        HjReactActivity.startFromUri(
            from, "bralefen://rn?pageName=anchorCenter&hideLoadingView=1&tab=2&from=link",
            mapOf("from" to "me")
        )
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(HjReactActivity::class.java.name, intent.component!!.className)
        assertEquals("anchorCenter", intent.getStringExtra("page"))
        assertEquals("NativePage", intent.getStringExtra("bundleKey"))
        assertFalse(intent.getBooleanExtra("useLoading", true))
        val props = intent.getBundleExtra("initBundle")!!
        assertEquals("anchorCenter", props.getString("pageName"))
        assertEquals("2", props.getString("tab"))
        // The caller's values win over the link's.
        assertEquals("me", props.getString("from"))
    }

    @Test
    fun aLinkWithoutPageNameOpensNothingAndOthersShowLoading() {
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        HjReactActivity.startFromUri(from, "bralefen://rn?bundleKey=Other", emptyMap())
        assertNull(shadowOf(from).nextStartedActivity)

        HjReactActivity.startFromUri(from, "bralefen://rn?pageName=p&bundleKey=Other&hideLoadingView=0", emptyMap())
        val intent = shadowOf(from).nextStartedActivity
        assertEquals("Other", intent.getStringExtra("bundleKey"))
        assertTrue(intent.getBooleanExtra("useLoading", false))
    }
}
