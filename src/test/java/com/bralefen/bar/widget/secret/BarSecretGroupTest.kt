package com.bralefen.bar.widget.secret

import android.app.Activity
import android.app.Application
import android.support.constraint.ConstraintLayout
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.bralefen.bar.R
import com.bralefen.bar.view.BarSecretCreateView
import com.bralefen.base.BaseApplication
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import com.bralefen.standin.TestLooper.idleUntil
import java.io.File
import java.nio.file.Files
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The bar lobby's secret question: asked for after the delay, shown with its two answers; a tapped answer is sent and the card goes. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BarSecretGroupTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "Bar/SECRET_SHOW.json").apply { parentFile!!.mkdirs() }.writeText(
                """{"errno":0,"errmsg":"","data":{"id":"q7","question":"你喜欢猫吗？","note":"只有你知道","answers":["不喜欢","喜欢"]}}""")
            File(data, "Bar/ANSWER_SECRET.json").writeText("""{"errno":0,"errmsg":"","data":{}}""")
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() = TestBackend.stop(backend)
    }

    @Test
    fun aShownQuestionIsAnsweredWithTheTappedAnswer() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val room = ConstraintLayout(activity)
        val card = BarSecretCreateView(activity).apply { id = R.id.bar_secret_create_view }
        room.addView(card)
        activity.setContentView(room)

        val group = BarSecretGroup(room)
        group.scheduleRequest(0)
        idleUntil { card.visibility == View.VISIBLE }
        assertEquals("你喜欢猫吗？", card.findViewById<TextView>(R.id.bar_secret_create_title).text.toString())
        val yes = card.findViewById<Button>(R.id.bar_secret_create_btn_yes)
        assertEquals("喜欢", yes.text.toString())

        yes.performClick()
        assertEquals(View.GONE, card.visibility)
        idleUntil { backend.requests().any { it.path == "/Bar/ANSWER_SECRET" } }
        val answer = backend.requests().first { it.path == "/Bar/ANSWER_SECRET" }
        assertTrue(answer.query, answer.query.contains("id=q7"))
        assertTrue(answer.query, answer.query.contains("answer=%E5%96%9C%E6%AC%A2"))
        group.cancel()
    }
}
