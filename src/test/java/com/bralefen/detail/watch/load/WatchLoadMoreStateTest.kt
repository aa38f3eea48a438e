package com.bralefen.detail.watch.load

import android.app.Application
import com.bralefen.home.channels.hot.DynamicFeedParams
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A watch list's loader saved into the activity's state comes back as the same kind at the same page. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WatchLoadMoreStateTest {

    @Test
    fun savedLoaderIsRebuiltFromItsTypeTag() {
        val params = DynamicFeedParams(offset = "40", scene = "focus")
        val state = FocusDynamicLoadMore(params).saveState()

        val restored = loadMoreFromBundle(state)
        assertTrue(restored is FocusDynamicLoadMore)
        assertEquals(params, (restored as FocusDynamicLoadMore).params)

        state.putString(KEY_TYPE, "unknown")
        assertNull(loadMoreFromBundle(state))
    }
}
