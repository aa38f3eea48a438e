package com.bralefen.knightgroup.fragment.record

import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.bralefen.base.BaseApplication
import com.bralefen.knightgroup.fragment.record.card.GroupCardRecordFragment
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import java.io.File
import java.nio.file.Files
import java.time.Duration
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The knight-card records page: it loads KnightGroup/cardRecord and shows each record's fields. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GroupCardRecordFragmentTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "KnightGroup/cardRecord.json").apply { parentFile!!.mkdirs() }.writeText(
                """{"errno":0,"errmsg":"","data":{"offset":1,"more":false,"list":[{"card_name":"Gold card","days":30}]}}""")
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }
    }

    private fun texts(view: View): List<String> =
        if (view is TextView) listOf(view.text.toString())
        else if (view is android.view.ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else emptyList()

    @Test
    fun theRecordsShowWithTheirFields() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, GroupCardRecordFragment.newInstance()).commitNow()
        val root = activity.findViewById<View>(android.R.id.content)
        for (i in 0 until 300) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (texts(root).any { it.contains("Gold card") }) break
            Thread.sleep(10)
        }
        assertTrue(texts(root).toString(), texts(root).any { it.contains("card_name: Gold card") && it.contains("days: 30") })
        assertTrue(backend.requests().last { it.path == "/KnightGroup/cardRecord" }.query.contains("offset=0"))
    }

    @Test
    fun aViewBuiltAgainShowsTheRecordsToo() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = GroupCardRecordFragment.newInstance()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        activity.supportFragmentManager.beginTransaction().detach(fragment).commitNow()
        activity.supportFragmentManager.beginTransaction().attach(fragment).commitNow()
        for (i in 0 until 300) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (texts(fragment.requireView()).any { it.contains("Gold card") }) break
            Thread.sleep(10)
        }
        assertTrue(texts(fragment.requireView()).toString(), texts(fragment.requireView()).any { it.contains("card_name: Gold card") })
    }
}
