package com.bralefen.detail.watch.live.biz.guard

import android.app.Application
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.bralefen.R
import com.bralefen.bean.AuchorBean
import com.bralefen.bean.comment.VirtualPKInfo
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.detail.watch.live.biz.CommonCallBack
import com.bralefen.detail.watch.live.biz.GuardVisibilityController
import com.bralefen.detail.watch.live.biz.LiveBizViewModel
import com.bralefen.detail.watch.live.biz.core.LiveFeedContainer
import com.bralefen.finder.event.LiveRoomCommonEventData
import com.bralefen.views.live.GuardPendantView
import com.prinono.zego.SyncKey
import com.prinono.zego.SyncValue
import java.time.Duration
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode

/**
 * The guard pendant of a live room: the room's guard sync shows its guard on the pendant, whose
 * click opens the guard's profile; a sync of another room is ignored, and the room hiding the guard
 * drops it until the next sync.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@LooperMode(LooperMode.Mode.PAUSED)
class GuardPendantFragmentTest {

    private fun open(): Pair<HostActivity, GuardPendantFragment> {
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        val fragment = GuardPendantFragment.create3()
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, fragment).commitNow()
        idle()
        return activity to fragment
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    private fun guardSync(roomId: String, endTime: Long) = SyncValue(
        SyncKey("guard", roomId, 1, true),
        JSONObject().put("uid", "9").put("nickname", "Bo").put("endTime", endTime),
        null
    )

    private fun HostActivity.pendant(): GuardPendantView? =
        (findViewById<ViewGroup>(R.id.guard_drag_layout)).let { if (it.childCount > 0) it.getChildAt(0) as GuardPendantView else null }

    @Test
    fun theRoomsGuardSyncShowsItsGuardAndTheClickOpensTheProfile() {
        val (activity, fragment) = open()
        fragment.dispatchEvent(LiveBizViewModel.ActionEvent.GuardGiftReceiveEvent(guardSync("8", 1000), 2000))
        idle()
        assertNull(activity.pendant())

        val now = SystemClock.elapsedRealtime()
        fragment.dispatchEvent(LiveBizViewModel.ActionEvent.GuardGiftReceiveEvent(guardSync("7", 1060), 1000))
        idle()
        val pendant = activity.pendant()!!
        assertEquals(View.VISIBLE, pendant.visibility)
        assertEquals("9", pendant.plugin!!.uid)
        assertEquals("42", pendant.authorId)
        // 60 s of guard left, counted on the local clock.
        assertEquals(now + 60_000, pendant.plugin!!.guardEndTime)

        // the name opens the profile (the image, the guard panel)
        (0 until pendant.childCount).map { pendant.getChildAt(it) }
            .first { it is android.widget.TextView && it.text == "Bo" }.performClick()
        assertEquals(listOf("9:Bo"), activity.profiles)
    }

    @Test
    fun hidingTheGuardDropsItUntilTheNextSync() {
        val (activity, fragment) = open()
        fragment.onGuardSync(guardSync("7", 1060), 1000)
        idle()
        activity.guardHidden.value = true
        idle()
        assertEquals(View.GONE, activity.pendant()!!.visibility)
        assertNull(activity.pendant()!!.plugin)

        activity.guardHidden.value = false
        idle()
        assertEquals(View.GONE, activity.pendant()!!.visibility)
        fragment.onGuardSync(guardSync("7", 1060), 1000)
        idle()
        assertTrue(activity.pendant()!!.visibility == View.VISIBLE)
    }

    /** The room around the pendant. */
    class HostActivity : FragmentActivity(), LiveFeedContainer, CommonCallBack, GuardVisibilityController {
        val profiles = mutableListOf<String>()
        val guardHidden = MutableStateFlow<Boolean?>(null)
        private val feed = LiveFeed().apply {
            relateid = "7"
            author = AuchorBean().apply { uid = "42"; nickname = "Ann" }
        }

        override fun reloadFeed() {}
        override fun getLiveFeed(): LiveFeed = feed
        override fun openUserProfile(uid: String, displayUid: String, username: String, livingJumpId: String, mUserBean: AuchorBean) {
            profiles += "$uid:$username"
        }
        override fun getRoomCommonEvent(): LiveRoomCommonEventData? = null
        override fun getRequestId(): String? = "r1"
        override fun getWatchTime(): Long = 5L
        override fun getGuardVisibilityState(): StateFlow<Boolean?> = guardHidden
    }
}
