package com.bralefen.dynamicavatar.editor

import android.app.Application
import android.net.Uri
import com.bralefen.dynamicavatar.editor.api.DynamicAvatarEditorError
import com.bralefen.dynamicavatar.editor.api.DynamicAvatarEditorInput
import com.bralefen.dynamicavatar.editor.staticavatar.StaticAvatarCandidate
import com.bralefen.dynamicavatar.editor.validation.VideoInputMetadata
import com.bralefen.dynamicavatar.editor.validation.VideoInputValidationResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DynamicAvatarEditorViewModelTest {

    private val input = DynamicAvatarEditorInput(Uri.parse("content://videos/1"), "test")

    private fun validated(durationMs: Long) = DynamicAvatarEditorViewModel().apply {
        onInputValidated(
            input,
            VideoInputValidationResult.Valid(
                VideoInputMetadata(durationMs, 1_000L, 720, 1280, 0, "video/mp4", "video/avc")
            )
        )
    }

    @Test
    fun validInputBuildsTheTimelineAndTheScrollOffsetIsClampedToIt() {
        val viewModel = validated(10_000L)
        val timeline = viewModel.state.timeline!!
        assertEquals(20, timeline.ticks.size)
        assertEquals(timeline.initialVisibleWindow, viewModel.state.visibleFrameWindow)

        // 12 visible ticks of 500 ms leave 4 s to scroll through.
        viewModel.commitTimelineViewport(timeline.initialVisibleWindow, 99_000L)
        assertEquals(4_000L, viewModel.state.timelineScrollOffsetMs)
    }

    @Test
    fun candidatesAreShownInTimeOrderAndAnEmptyListFailsTheSession() {
        val viewModel = validated(10_000L)
        val late = StaticAvatarCandidate(900L, Uri.parse("file:///late.jpg"))
        val early = StaticAvatarCandidate(100L, Uri.parse("file:///early.jpg"))
        viewModel.showStaticCandidates(listOf(late, early))
        assertEquals(DynamicAvatarEditorStage.StaticAvatarSelecting, viewModel.state.stage)
        assertEquals(listOf(early, late), viewModel.state.staticAvatarSelectionState!!.candidates)

        viewModel.showStaticCandidates(emptyList())
        assertEquals(DynamicAvatarEditorStage.Error, viewModel.state.stage)
        assertEquals(DynamicAvatarEditorError.FrameExtractionFailed, viewModel.state.error)
        assertNull(viewModel.state.staticAvatarSelectionState)
    }
}
