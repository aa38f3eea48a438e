package com.bralefen.live.newlivecover

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.bralefen.base.BaseApplication
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import java.io.File
import java.net.URLDecoder
import java.nio.file.Files
import org.json.JSONObject
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The live-cover screen's model: the cover list from the cover-info request, and a sync of the checked covers. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LiveCoverViewModelTest {

    companion object {
        private lateinit var backend: BackendStandIn

        private const val COVERS = """{"errno":0,"errmsg":"","data":{"multiCover":0,"coverDetail":[
            {"uid":"u1","uniqId":"c1","img":"http://img/a.jpg","createdAt":"1","auditStatus":0,"win":1,"coverRate":"12%"},
            {"uid":"u1","uniqId":"c2","img":"http://img/b.jpg","createdAt":"2","auditStatus":2,"win":0,"coverRate":""}]}}"""

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "LiveCover/COVER_INFO.json").apply { parentFile!!.mkdirs() }.writeText(COVERS)
            File(data, "LiveCover/COVER_SYNC.json").writeText(COVERS)
            File(data, "UploadS3/UPLOAD.json").apply { parentFile!!.mkdirs() }
                .writeText("""{"errno":0,"errmsg":"","data":{"url":"http://img/live-cover/p.jpg"}}""")
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }
    }

    private fun waitFor(done: () -> Boolean) {
        repeat(500) {
            if (!done()) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
        }
    }

    private fun loadedModel(): LiveCoverViewModel {
        BaseApplication.init(ApplicationProvider.getApplicationContext())
        val model = LiveCoverViewModel(ApplicationProvider.getApplicationContext())
        model.loadCoverInfo()
        waitFor { model.coverListLiveData.value != null }
        return model
    }

    @Test
    fun coverInfoGivesThePicturesAndOnePlusTile() {
        val items = loadedModel().coverListLiveData.value!!.second
        assertEquals(3, items.size)
        assertEquals(listOf("http://img/a.jpg", "http://img/b.jpg", null), items.map { it.coverImg })
        assertTrue(items[2] is CoverPlusHolder)
        assertTrue(backend.requests().any { it.path.endsWith("/LiveCover/COVER_INFO") })
    }

    @Test
    fun syncSendsOnlyTheCheckedPictures() {
        val model = loadedModel()
        val second = model.coverListLiveData.value!!.second[1]
        model.toggleSelect(false, 1, second)
        shadowOf(Looper.getMainLooper()).idle()
        model.syncSelectedCovers()
        waitFor { model.syncedListLiveData.value != null }
        val sync = backend.requests().last { it.path.endsWith("/LiveCover/COVER_SYNC") }
        val body = URLDecoder.decode(sync.body, "UTF-8")
        val profiles = JSONObject(body.split("&").first { it.startsWith("profiles=") }.removePrefix("profiles="))
        val cover = profiles.getJSONArray("cover")
        assertEquals(listOf("http://img/b.jpg"), (0 until cover.length()).map { cover.getString(it) })
        assertTrue(body, body.contains("scene=1"))
        assertEquals(3, model.syncedListLiveData.value!!.size)
    }

    @Test
    fun anUploadOnThePlusTileKeepsThePicturesBeforeIt() {
        val model = loadedModel()
        model.setPendingCoverItem(CoverPlusHolder)
        model.uploadCover(File.createTempFile("cover", ".jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }.path)
        fun sent() = backend.requests().filter { it.path.endsWith("/LiveCover/COVER_SYNC") }
            .map { URLDecoder.decode(it.body, "UTF-8") }.lastOrNull { it.contains("p.jpg") }
        waitFor { sent() != null }
        val profiles = JSONObject(sent()!!.split("&").first { it.startsWith("profiles=") }.removePrefix("profiles="))
        val cover = profiles.getJSONArray("cover")
        assertEquals(listOf("http://img/a.jpg", "http://img/b.jpg", "http://img/live-cover/p.jpg"), (0 until cover.length()).map { cover.getString(it) })
    }
}
