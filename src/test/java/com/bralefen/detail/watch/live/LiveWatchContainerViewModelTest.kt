package com.bralefen.detail.watch.live

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.detail.watch.LiveWatch
import com.bralefen.detail.watch.simple.SelectFeedAudioSwitchHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** When a watched room's business features may run: its container shows, it is watched and has a live feed. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LiveWatchContainerViewModelTest {

    private fun viewModel(simplePreview: Boolean, container: LiveWatchContainerStateManagerImpl) =
        LiveWatchContainerViewModel(
            LiveWatch("r1", "sn", null, null, "ch", "us", "a1", simplePreview = simplePreview, firstSource = null),
            ApplicationProvider.getApplicationContext(),
            container
        )

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun roomIsReadyOnlyWhenShownWatchedAndFed() {
        val container = LiveWatchContainerStateManagerImpl()
        val vm = viewModel(false, container)
        vm.feedFlow.value = LiveFeed()
        vm.markWatching()
        idle()
        assertEquals(BusinessState.NOT_READY, vm.businessState.value)
        container.show()
        idle()
        assertEquals(BusinessState.NORMAL, vm.businessState.value)
        vm.markFinished()
        vm.markWatching()
        idle()
        assertEquals(LiveWatchState.FINISH, vm.watchState.value)
        assertEquals(BusinessState.NOT_READY, vm.businessState.value)
    }

    @Test
    fun simplePreviewIsPre() {
        val container = LiveWatchContainerStateManagerImpl()
        val vm = viewModel(true, container)
        vm.feedFlow.value = LiveFeed()
        vm.markPreVisible()
        container.show()
        idle()
        assertEquals(BusinessState.PRE, vm.businessState.value)
    }

    /** Resetting the shared audio switch leaves it at the config's value (on), however often it runs. */
    @Test
    fun resetAudioSwitchLeavesItAtItsDefault() {
        val vm = viewModel(true, LiveWatchContainerStateManagerImpl())
        vm.resetAudioSwitch()
        assertTrue(SelectFeedAudioSwitchHolder.getAudioSwitchFlow().value)
        vm.resetAudioSwitch()
        assertTrue(SelectFeedAudioSwitchHolder.getAudioSwitchFlow().value)
    }
}
