package com.bralefen.game.sdk.internal

import android.app.Application
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.bralefen.game.sdk.ContentState
import com.bralefen.game.sdk.SdkError
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The game SDK's default loading overlay: each render shows the stage, the download share and the retry. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DefaultLoadingViewFactoryTest {

    private val controller = DefaultLoadingViewFactory().create(ApplicationProvider.getApplicationContext())
    private val progress get() = controller.view.findViewWithTag<GameLoadingProgressView>("hjgame-progress")
    private val retry get() = controller.view.findViewWithTag<Button>("hjgame-retry")
    private val status get() = ((controller.view as ViewGroup).getChildAt(0) as ViewGroup).getChildAt(1) as TextView

    @Test
    fun downloadShowsItsShareAndReadyHidesTheOverlay() {
        controller.render(ContentState.DOWNLOADING, 512, 2048, null, Runnable {})

        assertEquals("正在下载游戏 25%", status.text.toString())
        assertEquals(0.25f, progress.progress!!, 0.0001f)
        assertEquals("下载中 25%", progress.label)
        assertEquals(View.GONE, retry.visibility)

        // unknown size: no share, no division
        controller.render(ContentState.DOWNLOADING, 512, 0, null, null)
        assertEquals("正在下载游戏…", status.text.toString())
        assertNull(progress.progress)

        controller.render(ContentState.READY, 2048, 2048, null, null)
        assertEquals(View.GONE, controller.view.visibility)
    }

    @Test
    fun errorsHideTheBarAndOnlyARetryableOneWithACallbackOffersRetry() {
        var retried = 0
        controller.render(ContentState.RETRYABLE_ERROR, 0, 0, SdkError(SdkError.Code.STORAGE, "full", true), Runnable { retried++ })

        assertEquals("存储空间不足或不可用，请检查后重试", status.text.toString())
        assertEquals(View.GONE, progress.visibility)
        assertEquals(View.VISIBLE, retry.visibility)
        retry.performClick()
        assertEquals(1, retried)

        controller.render(ContentState.TERMINAL_ERROR, 0, 0, SdkError(SdkError.Code.INCOMPATIBLE_RUNTIME, "old"), Runnable { retried++ })
        assertEquals("当前客户端暂不支持此游戏，请升级客户端", status.text.toString())
        assertEquals(View.GONE, retry.visibility)
        retry.performClick()
        assertEquals(1, retried)
        assertTrue(controller.view.visibility == View.VISIBLE)
    }
}
