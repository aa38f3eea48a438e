package com.bralefen.me.dynamicavatar

import android.app.Activity
import android.app.Application
import android.media.MediaMetadataRetriever
import android.net.Uri
import com.bralefen.dynamicavatar.editor.api.DynamicAvatarEditor
import com.bralefen.dynamicavatar.editor.api.DynamicAvatarEditorError
import com.bralefen.jiaoyoucard.dynamicavatar.JiaoyouCardDynamicAvatarEditorBridge
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource

/** The card's avatar page, opened as the me page opens it with the picked video: the editor checks the video and its answer goes back to the caller. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class JiaoyouCardDynamicAvatarSubmitActivityTest {

    @After
    fun forgetVideos() = ShadowMediaMetadataRetriever.reset()

    @Test
    fun aVideoShorterThanTheCardAllowsEndsThePageWithItsError() {
        val app = RuntimeEnvironment.getApplication()
        val video = File(app.cacheDir, "short.mp4").apply { writeBytes(ByteArray(64)) }
        val uri = Uri.fromFile(video)
        val source = DataSource.toDataSource(app, uri)
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "video/mp4")
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000")
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "720")
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1280")

        val input = JiaoyouCardDynamicAvatarEditorBridge.buildInput(uri)
        val controller = Robolectric.buildActivity(
            JiaoyouCardDynamicAvatarSubmitActivity::class.java,
            JiaoyouCardDynamicAvatarSubmitActivity.createIntent(app, input)
        ).setup()
        ShadowLooper.idleMainLooper()
        val activity = controller.get()

        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
        val error = DynamicAvatarEditor.getErrorFromIntent(shadowOf(activity).resultIntent)
        assertEquals(DynamicAvatarEditorError.VideoTooShort, error)
        controller.pause().stop().destroy()
        ShadowLooper.idleMainLooper()
    }
}
