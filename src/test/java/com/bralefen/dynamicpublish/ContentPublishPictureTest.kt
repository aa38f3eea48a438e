package com.bralefen.dynamicpublish

import android.app.Activity
import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore
import android.widget.LinearLayout
import com.bralefen.base.BaseApplication
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The picture content adds the photo that its host hands over by uri. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ContentPublishPictureTest {

    /** A media store that knows one picture. */
    class OnePicture : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor {
            val values = mapOf(MediaStore.MediaColumns._ID to 5L, MediaStore.MediaColumns.DISPLAY_NAME to "p.jpg",
                MediaStore.MediaColumns.DATA to "/sdcard/DCIM/p.jpg", MediaStore.MediaColumns.BUCKET_ID to "cam",
                MediaStore.MediaColumns.BUCKET_DISPLAY_NAME to "相机", MediaStore.MediaColumns.DATE_MODIFIED to 1L,
                MediaStore.MediaColumns.MIME_TYPE to "image/jpeg", MediaStore.MediaColumns.SIZE to 3L,
                MediaStore.MediaColumns.DURATION to 0L)
            return MatrixCursor(projection!!).apply { addRow(projection.map { values[it] }) }
        }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    @Test
    fun addPendingPhotoAddsThePhotoOfTheGivenUri() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        Robolectric.buildContentProvider(OnePicture::class.java).create("camera.test")
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val content = ContentPublishPicture()
        content.attach(activity, LinearLayout(activity))
        assertFalse(content.hasContent(""))

        content.pendingUri = Uri.parse("content://camera.test/5")
        content.addPendingPhoto(activity)
        assertTrue(content.hasContent(""))
    }
}
