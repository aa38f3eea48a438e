package com.bralefen.detail.watch.live.biz.gradual

import android.app.Application
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.bean.AuchorBean
import com.bralefen.bean.chat.BaseChat
import com.bralefen.detail.emperor.EmperorWorshipSyncData
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomPermission
import com.bralefen.detail.watch.live.biz.gradual.event.SwitchAccountSuccessEvent
import com.bralefen.views.gradual.GradualLayout
import com.bralefen.views.gradual.GradualRecycleView
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.emptyFlow
import org.json.JSONObject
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
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowDialog

/**
 * The room's chat area: the link-control bar shows what the user's room permission allows and
 * hands its clicks to the room; an upward drag at the end of the chat goes to the room switcher
 * only while room swiping is on.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@LooperMode(LooperMode.Mode.PAUSED)
class GradualFragmentTest {

    @Before
    fun initApplication() = BaseApplication.init(RuntimeEnvironment.getApplication())

    private fun open(): Pair<HostActivity, GradualFragment> {
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        val fragment = GradualFragment.newInstance()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        return activity to fragment
    }

    @Test
    fun linkBarFollowsPermissionAndHandsClicksToTheRoom() {
        val (activity, fragment) = open()
        val layout = activity.findViewById<GradualLayout>(R.id.gradual_layout)
        val bar = layout.danmuLinkControlView!!
        assertEquals(View.GONE, bar.visibility)
        assertTrue(layout.recyclerView.isVerticalFadingEdgeEnabled)

        fragment.showDanmuLink()
        assertEquals(View.VISIBLE, bar.visibility)
        assertEquals(View.GONE, bar.settingButton.visibility)
        fragment.updateRoomPermission(PRoomPermission().apply { role = PRoomPermission.ROLE_MANAGER })
        assertEquals(View.VISIBLE, bar.settingButton.visibility)
        bar.settingButton.performClick()
        bar.managementButton.performClick()
        assertEquals(listOf("setting", "management"), activity.clicks)

        bar.roomChangeButton.performClick()
        assertTrue(findText(ShadowDialog.getLatestDialog().window!!.decorView, "当前房间：Room A"))

        fragment.hideDanmuLink()
        assertEquals(View.GONE, bar.visibility)
    }

    @Test
    fun switchingAccountsTakesTheEmperorBannerDown() {
        val (activity, fragment) = open()
        val banner = activity.findViewById<GradualLayout>(R.id.gradual_layout).emperorWorshipView
        banner.show()

        fragment.dispatchGradualEvent(SwitchAccountSuccessEvent)
        assertEquals(View.GONE, banner.visibility)
    }

    @Test
    fun upwardDragAtTheEndSwitchesRoomsOnlyWhileSwipeIsOn() {
        val list = GradualRecycleView(Robolectric.buildActivity(FragmentActivity::class.java).setup().get())
        val parent = RecordingParent(list.context).apply { addView(list) }
        var swipeOn = false
        val touch = PublicChatRoomSwitchTouchListener { swipeOn }
        fun drag() {
            val t = SystemClock.uptimeMillis()
            touch.onInterceptTouchEvent(list, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100f, 500f, 0))
            touch.onInterceptTouchEvent(list, MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100f, 300f, 0))
        }
        drag()
        assertTrue(parent.lastDisallow)
        swipeOn = true
        drag()
        assertFalse(parent.lastDisallow)
    }

    private fun findText(v: View, text: String): Boolean = when (v) {
        is TextView -> v.text.toString() == text
        is android.view.ViewGroup -> (0 until v.childCount).any { findText(v.getChildAt(it), text) }
        else -> false
    }

    class RecordingParent(context: android.content.Context) : FrameLayout(context) {
        var lastDisallow = false
        override fun requestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
            lastDisallow = disallowIntercept
        }
    }

    class HostActivity : FragmentActivity(), GradualFragment.Listener {
        val clicks = mutableListOf<String>()
        override val followTargetId: String? = null
        override val maiXuList: List<AuchorBean>? = null
        override fun getLiveId(): String? = "live1"
        override val roomName: String? = "Room A"
        override val emperorSyncFlow: StateFlow<EmperorWorshipSyncData?> = MutableStateFlow(null)
        override val msgFlow: Flow<BaseChat> = emptyFlow()
        override fun isLinkEnabled() = false
        override val roomType = 0
        override fun isProom() = true
        override fun onClosed() {}
        override fun onFinish() {}
        override fun onManagementClick() {
            clicks.add("management")
        }
        override fun onPlayBottomHide() {}
        override fun onSettingClick() {
            clicks.add("setting")
        }
        override fun onMicClick() {}
        override fun onSwitchClick() {}
        override fun onMuteChanged(mute: Boolean) {}
        override fun onCuttingWheat() {}
        override fun onDanmuClick() {}
        override fun onTextSent(text: String?) {}
        override fun onAddClick() {}
        override fun refreshMaiXu() {}
        override fun callJs(method: String?, callback: String?, result: JSONObject?) {}
    }
}
