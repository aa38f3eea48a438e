package com.bralefen.dynamicavatar.editor

import android.app.Activity
import android.app.Application
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Looper
import com.bralefen.dynamicavatar.editor.api.DynamicAvatarEditor
import com.bralefen.dynamicavatar.editor.api.DynamicAvatarEditorError
import com.bralefen.dynamicavatar.editor.api.DynamicAvatarEditorInput
import com.bralefen.standin.ComposeFrames
import com.bralefen.standin.TestLooper.idleUntil
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource

/** The avatar video editor, opened on its EDIT action: a video that passes the checks but that the player cannot show keeps the editor open on its message, and back reports the cancel. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DynamicAvatarEditorActivityTest {

    @Before
    fun restartComposeFrames() = ComposeFrames.restart()

    @After
    fun forgetVideos() = ShadowMediaMetadataRetriever.reset()

    @Test
    fun aVideoThePlayerCannotShowStaysOnTheMessageAndBackCancels() {
        val app = RuntimeEnvironment.getApplication()
        val uri = Uri.fromFile(File(app.cacheDir, "clip.mp4").apply { writeBytes(ByteArray(64)) })
        val source = DataSource.toDataSource(app, uri)
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "video/mp4")
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "8000")
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "720")
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1280")
        val frame = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)
        for (ms in 0L until 8000L step 500L) ShadowMediaMetadataRetriever.addFrame(app, uri, ms * 1000L, frame)

        val intent = DynamicAvatarEditor.createEditIntent(app, DynamicAvatarEditorInput(uri, "test"))
            .setClass(app, DynamicAvatarEditorActivity::class.java)
        val controller = Robolectric.buildActivity(DynamicAvatarEditorActivity::class.java, intent).setup().visible()
        shadowOf(Looper.getMainLooper()).idle()
        val activity = controller.get()
        val editor = activity.supportFragmentManager.fragments.single() as DynamicAvatarEditorFragment
        assertFalse(activity.isFinishing)
        val viewModel = androidx.lifecycle.ViewModelProvider(editor)[DynamicAvatarEditorViewModel::class.java]
        // The player fails on its own thread; its error reaches the main looper later.
        idleUntil { viewModel.state.error != null }
        val state = viewModel.state
        assertEquals(8000L, state.metadata?.durationMs)
        assertEquals(DynamicAvatarEditorError.PreviewUnavailable, state.error)

        activity.onBackPressedDispatcher.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
        assertEquals(DynamicAvatarEditorError.UserCanceled, DynamicAvatarEditor.getErrorFromIntent(shadowOf(activity).resultIntent))
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
    }
}
