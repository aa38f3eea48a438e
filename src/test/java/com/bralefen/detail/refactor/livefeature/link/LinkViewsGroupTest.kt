package com.bralefen.detail.refactor.livefeature.link

import android.app.Activity
import android.widget.FrameLayout
import com.bralefen.R
import com.bralefen.bean.AuchorBean
import com.bralefen.bean.link.SlaveLink
import com.bralefen.detail.view.ScrollController
import com.bralefen.user.UserUtilsLite
import com.prinono.zego.widgets.LinkVideoView
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The link's guest windows: a tap on a guest's window asks the room for that guest, a dragged one stays inside the room. */
@RunWith(RobolectricTestRunner::class)
class LinkViewsGroupTest {

    private val requests = mutableListOf<String>()

    @Before
    fun signIn() {
        UserUtilsLite.accountPrefs()!!.edit().putString(UserUtilsLite.KEY_UID, "me").commit()
    }

    private fun group(owner: Boolean, activity: Activity) = LinkViewsGroup().apply {
        setGroupListener(object : LinkViewsGroupListener {
            override fun isOwnerMode() = owner
            override fun setPanelVisible(visible: Boolean) {}
            override fun onLinkViewsShown() {}
            override fun onLinkViewsHidden() {}
            override fun onGuestLinkRequested(uid: String?, displayUid: String?, verifiedName: String?, liveId: String?, audience: AuchorBean?) {
                requests += "$uid/$liveId"
            }
            override fun isLandscape() = false
            override fun getActivity() = activity
            override fun onBackPressed() = true
        })
    }

    private fun root(activity: Activity) = FrameLayout(activity).apply {
        intArrayOf(R.id.link_video_view_1, R.id.link_video_view_2, R.id.link_video_view_3).forEach {
            addView(LinkVideoView(activity).apply { id = it }, FrameLayout.LayoutParams(300, 200))
        }
        layout(0, 0, 1080, 1920)
    }

    private fun link(uid: String) = SlaveLink().apply { liveid = "0"; guest = AuchorBean().apply { this.uid = uid } }

    @Test
    fun tapOnGuestWindowRequestsGuestAndOwnerSkipsOwnLink() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val views = group(false, activity).bindLinkViews(root(activity), null)
        views[1].linkController.refreshLayout(link("42"))
        views[1].performClick()
        assertEquals(listOf("42/"), requests)

        val ownerViews = group(true, activity).bindLinkViews(root(activity), null)
        ownerViews[0].linkController.refreshLayout(link("me"))
        ownerViews[0].performClick()
        assertEquals(1, requests.size)
    }

    @Test
    fun draggedWindowIsKeptInsideTheRoom() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val scroll = object : ScrollController {
            override fun setScrollEnabled(enabled: Boolean) {}
            override fun requestDisallowInterceptTouchEvent(disallow: Boolean) {}
            override fun setTouchReleased(released: Boolean) {}
        }
        val view = group(false, activity).bindLinkViews(root(activity), scroll)[0]
        view.layout(0, 0, 300, 200)
        val down = android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 100f, 100f, 0)
        val move = android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_MOVE, 1000f, 50f, 0)
        view.dispatchTouchEvent(down)
        view.dispatchTouchEvent(move)
        assertEquals(780f, view.x)
        assertEquals(0f, view.y)
    }
}
