package com.bralefen.detail.watch.live.mini

import android.os.Looper
import android.util.Size
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.minisizewatch.MinisizeWatchView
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
import com.bralefen.resources.R as ResourcesR

/** The live room's floating window: the audio room's small view and the video window's buttons. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class FloatingViewHolderTest {

    private var closed = 0
    private val listener = object : FloatingViewHolder.Listener {
        override fun onClose() {
            closed++
        }

        override fun onExpand() {}
    }

    private val activity by lazy { Robolectric.buildActivity(AppCompatActivity::class.java).setup().get() }

    @Before
    fun setUp() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun FloatingViewHolder.showNow() {
        show(activity.lifecycleScope)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun floatingWindow(): FloatingParentFrameLayout =
        WindowManagerGlobal.getInstance().windowViews.filterIsInstance<FloatingParentFrameLayout>().single()

    @Test
    fun audioRoomShowsTheSmallViewTitledAsLiveUnlessProom_closeCallsTheListener() {
        val live = FloatingViewHolder(activity, listener, Size(300, 400), true, "", "阿星", false)
        live.showNow()
        val mini = floatingWindow().getChildAt(0) as MinisizeWatchView
        assertTrue(texts(mini).contains("阿星正在直播"))
        (mini.getChildAt(mini.childCount - 1) as ImageView).performClick()
        assertEquals(1, closed)
        live.dismiss()
        assertTrue(WindowManagerGlobal.getInstance().windowViews.none { it is FloatingParentFrameLayout })

        val proom = FloatingViewHolder(activity, listener, Size(300, 400), true, "", "阿星", true)
        proom.showNow()
        val proomTexts = texts(floatingWindow())
        assertFalse(proomTexts.contains("阿星正在直播"))
        assertTrue(proomTexts.contains("阿星"))
        proom.dismiss()
    }

    @Test
    fun videoWindowShowsTheTipOnce_voiceButtonSwitchesItsIcon() {
        val holder = FloatingViewHolder(activity, listener, Size(300, 400), false, "", "阿星", false)
        holder.showNow()
        val root = floatingWindow()
        val tip = root.findViewById<TextView>(R.id.auto_float_tip)
        assertEquals(View.VISIBLE, tip.visibility)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5))
        assertEquals(View.GONE, tip.visibility)

        val voice = root.findViewById<ImageView>(R.id.voice_button)
        voice.performClick()
        assertEquals(ResourcesR.drawable.ic_voice_on, shadowOf(voice.drawable).createdFromResId)
        voice.performClick()
        assertEquals(ResourcesR.drawable.ic_voice_off, shadowOf(voice.drawable).createdFromResId)
        root.findViewById<View>(R.id.close_button).performClick()
        assertEquals(1, closed)
        holder.dismiss()

        val again = FloatingViewHolder(activity, listener, Size(300, 400), false, "", "阿星", false)
        again.showNow()
        assertEquals(View.GONE, floatingWindow().findViewById<TextView>(R.id.auto_float_tip).visibility)
        again.dismiss()
    }
}
