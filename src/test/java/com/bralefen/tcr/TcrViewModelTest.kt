package com.bralefen.tcr

import android.app.Application
import androidx.lifecycle.viewModelScope
import androidx.test.core.app.ApplicationProvider
import com.bralefen.detail.commentgame.CommentGameJSArgs
import com.bralefen.standin.TestLooper.idleUntil
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A cloud game whose SDK cannot start tells the screen so (TcrConnectFailed) rather than leaving it waiting. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TcrViewModelTest {

    @Test
    fun aStartWhoseSdkFailsToInitReachesTheScreenAsAFailure() {
        val initialize = CommentGameJSArgs.Initialize("game", CommentGameJSArgs.InitializeResolution(720, 1080), 30, 1000L, 30)
        val viewModel = TcrViewModel(TcrInitializeArgs("cb", initialize), ApplicationProvider.getApplicationContext())
        val events = ArrayList<TcrViewModel.TcrEvent>()
        viewModel.viewModelScope.launch { viewModel.eventFlow.collect { events.add(it) } }

        viewModel.startTcr()
        idleUntil { events.isNotEmpty() }

        val failed = events.filterIsInstance<TcrViewModel.TcrEvent.TcrConnectFailed>()
        assertEquals(1, failed.size)
        assertEquals("-1-no cloud rendering service", failed.single().eventData)
    }
}
