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

/** The half and centre React pages open from links like HjReactActivity; the half page also carries its dim. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HjReactHalfCenterActivityTest {

    @Before
    fun setUp() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
    }

    @Test
    fun theHalfLinkCarriesDimAndWithDicProps() {
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        HjReactHalfActivity.openFromUrl(
            from, "bralefen://rn?pageName=gift&hideLoadingView=1&bgAlpha=0.5&ratio=0.6&withDic=%7B%22a%22%3A%22x%22%7D",
            mapOf("a" to "params")
        )
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(HjReactHalfActivity::class.java.name, intent.component!!.className)
        assertEquals("gift", intent.getStringExtra("page"))
        assertEquals("0.5", intent.getStringExtra("bgAlpha"))
        assertFalse(intent.getBooleanExtra("useLoading", true))
        val props = intent.getBundleExtra("initBundle")!!
        assertEquals("0.6", props.getString("ratio"))
        // withDic is applied last, over the caller's values.
        assertEquals("x", props.getString("a"))
    }

    @Test
    fun aHalfLinkWithAWithDicThatIsNotJsonStillOpens() {
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        HjReactHalfActivity.openFromUrl(from, "bralefen://rn?pageName=gift&withDic=notjson", emptyMap())
        val intent = shadowOf(from).nextStartedActivity
        assertEquals("gift", intent.getStringExtra("page"))
        assertEquals("notjson", intent.getBundleExtra("initBundle")!!.getString("withDic"))
    }

    @Test
    fun theCenterLinkOpensItsPageAndNeedsAPageName() {
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        HjReactCenterActivity.openFromUrl(from, "bralefen://rn?bundleKey=Other", emptyMap())
        assertNull(shadowOf(from).nextStartedActivity)

        HjReactCenterActivity.openFromUrl(from, "bralefen://rn?pageName=p&from=link", mapOf("from" to "me"))
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(HjReactCenterActivity::class.java.name, intent.component!!.className)
        assertEquals("NativePage", intent.getStringExtra("bundleKey"))
        assertTrue(intent.getBooleanExtra("useLoading", false))
        assertEquals("me", intent.getBundleExtra("initBundle")!!.getString("from"))
        assertNull(intent.getStringExtra("bgAlpha"))
    }
}
