package com.bralefen.detail.watch.live.preview

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LivePreBizViewModelTest {

    private fun viewModel() = LivePreBizViewModel(LivePreBizData("nick", "desc", true), ApplicationProvider.getApplicationContext())

    private fun advance(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun autoGoFiresAfterTheStyleDurationAndAPauseCancelsIt() {
        val vm = viewModel()
        vm.launchAutoGo()
        advance(4_000)
        // the countdown is still running: cancelling it counts as a cancel
        assertTrue(vm.cancelAutoGo())
        advance(2_000)
        assertFalse(vm.dataFlow.value.autoGo)

        vm.launchAutoGo()
        advance(5_000)
        assertTrue(vm.dataFlow.value.autoGo)
        assertEquals(3_000, vm.dataFlow.value.autoGoDuration)
        // auto-go already fired: cancelling turns it off and still counts
        assertTrue(vm.cancelAutoGo())
        assertFalse(vm.dataFlow.value.autoGo)
        assertFalse(vm.cancelAutoGo())
    }

    @Test
    fun onlyTheFirstCancelEverShowsTheGuideForThreeSeconds() {
        val first = viewModel()
        first.onFirstCancel()
        assertTrue(first.dataFlow.value.showGuid)
        advance(3_000)
        assertFalse(first.dataFlow.value.showGuid)

        val second = viewModel()
        second.onFirstCancel()
        assertFalse(second.dataFlow.value.showGuid)
        assertFalse(second.dataFlow.value.autoGo)
    }

    @Test
    fun showAutoGoLatchesOnOnceTheRoomIsLiving() {
        val vm = LivePreBizViewModel(LivePreBizData("nick", "desc", true, showAutoGo = false), ApplicationProvider.getApplicationContext())
        vm.updateShowAutoGo(0L)
        assertFalse(vm.dataFlow.value.showAutoGo)
        vm.updateShowAutoGo(1L)
        vm.updateShowAutoGo(0L)
        assertTrue(vm.dataFlow.value.showAutoGo)
    }
}
