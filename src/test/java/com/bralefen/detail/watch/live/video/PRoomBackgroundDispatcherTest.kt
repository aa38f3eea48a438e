package com.bralefen.detail.watch.live.video

import android.app.Application
import com.bralefen.bean.feed.PRoomBean
import com.bralefen.detail.watch.live.dyview.DyBackground
import com.bralefen.detail.watch.live.dyview.getDefaultBackground
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The party room's background: a preview over the room's own image over the default gradient. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PRoomBackgroundDispatcherTest {

    @Test
    fun previewOverridesRoomImageWhichOverridesDefault() = runBlocking<Unit> {
        val scope = CoroutineScope(Dispatchers.Default + Job())
        try {
            val dispatcher = PRoomBackgroundDispatcher(scope)
            assertEquals(getDefaultBackground(), dispatcher.backgroundState.value)
            suspend fun awaitBackground(expected: DyBackground) =
                withTimeout(5_000) { dispatcher.backgroundState.first { it == expected } }

            val room = DyBackground.ImageBackground("https://img/bg.png", false, false)
            dispatcher.setProomInfoFlow(flowOf(PRoomBean().apply { background = "https://img/bg.png" }))
            awaitBackground(room)

            val preview = DyBackground.ImageBackground("https://img/preview.png", true, false)
            dispatcher.setPreviewBackground(preview)
            awaitBackground(preview)
            dispatcher.setPreviewBackground(null)
            awaitBackground(room)
        } finally {
            scope.cancel()
        }
    }
}
