package com.bralefen.picturecreate

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.dynamicpublish.DynamicPublishActivity
import com.bralefen.picturecreate.manager.PhotoItem
import com.bralefen.views.TopBarView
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** The photo picker opened by its starter: the album's buckets, back, and the hand-over to the effect and publish screens. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NewPhotoPickActivityTest {

    /** The media store: two pictures in the camera folder (one the newest of all), one in another folder. */
    class FakeMediaStore : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor {
            val columns = projection!!
            val cursor = MatrixCursor(columns)
            val rows = if (uri != MediaStore.Images.Media.EXTERNAL_CONTENT_URI) emptyList()
                else listOf(arrayOf<Any>(1L, "a.jpg", "cam", "相机", 300L), arrayOf<Any>(2L, "b.jpg", "other", "Other", 200L),
                    arrayOf<Any>(3L, "c.jpg", "cam", "相机", 100L))
            for (row in rows) {
                val values = mapOf(MediaStore.MediaColumns._ID to row[0], MediaStore.MediaColumns.DISPLAY_NAME to row[1],
                    MediaStore.MediaColumns.DATA to "/sdcard/DCIM/${row[1]}", MediaStore.MediaColumns.BUCKET_ID to row[2],
                    MediaStore.MediaColumns.BUCKET_DISPLAY_NAME to row[3], MediaStore.MediaColumns.DATE_MODIFIED to row[4],
                    MediaStore.MediaColumns.MIME_TYPE to "image/jpeg",
                    MediaStore.MediaColumns.SIZE to 1000L, MediaStore.MediaColumns.DURATION to 0L)
                cursor.addRow(columns.map { values[it] })
            }
            return cursor
        }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    private val manager = PhotoSelectManager.getInstance()

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        BaseApplication.init(app)
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        Robolectric.buildContentProvider(FakeMediaStore::class.java).create(MediaStore.AUTHORITY)
    }

    @After
    fun tearDown() = manager.clear()

    /** Opens the picker as the starter asks for three pictures, and waits for the album to be read. */
    private fun openPicker(): ActivityController<NewPhotoPickActivity> {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        PhotoPickJumpHelper.jumpPicPickForResult(host, 3, 7) {}
        val started = shadowOf(host).nextStartedActivityForResult
        assertEquals(NewPhotoPickActivity::class.java.name, started.intent.component!!.className)
        assertEquals(7, started.requestCode)
        return waitForAlbum(started.intent)
    }

    private fun waitForAlbum(intent: Intent): ActivityController<NewPhotoPickActivity> {
        val controller = Robolectric.buildActivity(NewPhotoPickActivity::class.java, intent).setup()
        val title = controller.get().findViewById<TopBarView>(R.id.a10).titleView
        repeat(200) {
            if (title.text.toString() != RuntimeEnvironment.getApplication().getString(R.string.If)) return controller
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return controller
    }

    private fun grid(activity: Activity): RecyclerView {
        val pager = activity.findViewById<ViewPager2>(R.id.Xc0)
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        pager.layout(0, 0, 1080, 1920)
        shadowOf(Looper.getMainLooper()).idle()
        return (activity as FragmentActivity).supportFragmentManager.fragments
            .first { it.isResumed && it.view?.findViewById<RecyclerView>(R.id.qN) != null }
            .requireView().findViewById(R.id.qN)
    }

    @Test
    fun theStarterOpensThePickerOnTheCameraFolder() {
        val activity = openPicker().get()

        assertEquals("相机", activity.findViewById<TopBarView>(R.id.a10).titleView.text.toString())
        assertEquals(3, activity.findViewById<ViewPager2>(R.id.Xc0).adapter!!.itemCount)
        assertEquals(2, grid(activity).adapter!!.itemCount)
        // The loading box (LoadingDialog) was shown with its text while the album was read, and is gone.
        val loading = org.robolectric.shadows.ShadowDialog.getLatestDialog() as com.bralefen.party.dialog.LoadingDialog
        val texts = ArrayList<View>()
        loading.window!!.decorView.findViewsWithText(texts, activity.getString(R.string.d3), View.FIND_VIEWS_WITH_TEXT)
        assertEquals(1, texts.size)
        assertFalse(loading.isShowing)
    }

    @Test
    fun aClosedPickerNoLongerListensForThePublishStart() {
        openPicker().pause().stop().destroy()

        val publishStart = Intent("com.bralefen.video.publish_start")
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(publishStart).isEmpty())
    }

    @Test
    fun backAsksForAPickFirstAndThenHandsThePickToThePublishScreen() {
        val activity = openPicker().get()

        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        assertEquals(activity.getString(R.string.B), ShadowToast.getTextOfLatestToast())

        val picked = PhotoItem(0, "1", "a.jpg", null, "cam", 300L)
        picked.path = "/sdcard/DCIM/a.jpg"
        picked.copyPath = picked.path
        manager.select(picked)
        activity.onBackPressed()

        assertTrue(activity.isFinishing)
        val result = shadowOf(activity).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(DynamicPublishActivity::class.java.name, result.component!!.className)
        assertEquals(2, result.getIntExtra("publish_type", 0))
        assertTrue(manager.isEmpty())

        val publish = Robolectric.buildActivity(DynamicPublishActivity::class.java, result).setup().get()
        val pictures = publish.findViewById<android.widget.LinearLayout>(R.id.dynamic_publish_content).getChildAt(0)
        assertEquals(1, (pictures as android.widget.GridLayout).childCount)
    }

    @Test
    fun doneGoesThroughTheEffectScreenToThePublishScreen() {
        val activity = openPicker().get()
        val picked = PhotoItem(0, "1", "a.jpg", null, "cam", 300L).apply { path = "/sdcard/DCIM/a.jpg"; copyPath = path }
        manager.select(picked)

        activity.findViewById<TextView>(R.id.K20).performClick()
        val effect = shadowOf(activity).nextStartedActivity
        assertEquals(MediaEffectActivity::class.java.name, effect.component!!.className)

        val effectActivity = Robolectric.buildActivity(MediaEffectActivity::class.java, effect).setup().get()
        assertTrue(effectActivity.supportFragmentManager.findFragmentByTag("ImageEffectFragment") != null)
        effectActivity.findViewById<TextView>(R.id.tv_next).performClick()

        val publish = shadowOf(effectActivity).nextStartedActivity
        assertEquals(DynamicPublishActivity::class.java.name, publish.component!!.className)
        assertEquals(2, publish.getIntExtra("publish_type", 0))
        assertEquals(1, publish.getParcelableArrayListExtra<PhotoItem>("pending_publish")!!.size)
        assertTrue(manager.isEmpty())
    }

    @Test
    fun theTitleOpensTheFolderListAndAPickedFolderIsShown() {
        val activity = openPicker().get()
        activity.findViewById<TopBarView>(R.id.a10).titleView.performClick()
        val opened = shadowOf(activity).nextStartedActivityForResult
        assertEquals(PhotoBucketSelectionActivity::class.java.name, opened.intent.component!!.className)

        val chooser = Robolectric.buildActivity(PhotoBucketSelectionActivity::class.java, opened.intent).setup().get()
        val list = chooser.findViewById<android.widget.ListView>(R.id.photo_bucket_list)
        val other = list.adapter.getView(1, null, list)
        assertEquals(2, list.adapter.count)
        assertEquals("Other", other.findViewById<TextView>(R.id.photo_bucket_name).text.toString())
        assertEquals("1", other.findViewById<TextView>(R.id.photo_bucket_count).text.toString())
        list.performItemClick(other, 1, 1)
        assertTrue(chooser.isFinishing)

        shadowOf(activity).receiveResult(opened.intent, shadowOf(chooser).resultCode, shadowOf(chooser).resultIntent)
        assertEquals("Other", activity.findViewById<TopBarView>(R.id.a10).titleView.text.toString())
        assertEquals(1, grid(activity).adapter!!.itemCount)
    }
}
