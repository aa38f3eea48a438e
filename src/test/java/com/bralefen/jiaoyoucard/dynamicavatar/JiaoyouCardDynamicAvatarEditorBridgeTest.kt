package com.bralefen.jiaoyoucard.dynamicavatar

import android.app.Activity
import android.app.Application
import android.net.Uri
import com.bralefen.dynamicavatar.editor.api.DynamicAvatarEditResult
import com.bralefen.dynamicavatar.editor.api.DynamicAvatarEditor
import com.bralefen.dynamicavatar.editor.api.DynamicAvatarEditorError
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The card's avatar editor: its limits, and what the editor's answer means to the me page. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class JiaoyouCardDynamicAvatarEditorBridgeTest {

    @Test
    fun theEditorsAnswersBecomeTheCardsResults() {
        val input = JiaoyouCardDynamicAvatarEditorBridge.buildInput(Uri.parse("file:///v.mp4"))
        assertEquals(6_000L, input.minDurationMs)
        assertEquals(3_600_000L, input.maxInputDurationMs)

        val result = DynamicAvatarEditResult(Uri.parse("file:///v.mp4"), Uri.parse("file:///o.mp4"), Uri.parse("file:///s.jpg"))
        val ok = JiaoyouCardDynamicAvatarEditorBridge.buildResultIntent(result, "https://s/a.jpg", "https://s/a.mp4")
        assertEquals(
            JiaoyouCardDynamicAvatarEditorBridge.EditorResult.Success(result, "https://s/a.jpg", "https://s/a.mp4"),
            JiaoyouCardDynamicAvatarEditorBridge.parseEditorResult(Activity.RESULT_OK, ok))

        val tooLong = DynamicAvatarEditor.createErrorIntent(DynamicAvatarEditorError.VideoTooLong)
        assertEquals("视频超过60分钟，请选择更短的视频",
            (JiaoyouCardDynamicAvatarEditorBridge.parseEditorResult(Activity.RESULT_CANCELED, tooLong)
                as JiaoyouCardDynamicAvatarEditorBridge.EditorResult.Failure).message)
        assertEquals(JiaoyouCardDynamicAvatarEditorBridge.EditorResult.Canceled,
            JiaoyouCardDynamicAvatarEditorBridge.parseEditorResult(Activity.RESULT_CANCELED, null))
    }
}
