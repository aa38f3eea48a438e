package com.bralefen.detail.refactor.livefeature.proom.view

import android.app.Application
import android.view.View
import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.bean.AuchorBean
import com.bralefen.detail.refactor.livefeature.proom.bean.LinkControlBean
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomPermission
import com.bralefen.live.layout.bean.ContentBean
import com.bralefen.live.layout.bean.ContentsBean
import com.facebook.drawee.backends.pipeline.Fresco
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** A party-room seat's cover: a tap on a taken seat reports its contents, on an empty one its index. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ProomVideoCoverViewTest {

    private val clicks = mutableListOf<Any>()

    private fun cover(): ProomVideoCoverView {
        val app = RuntimeEnvironment.getApplication()
        BaseApplication.init(app)
        if (!Fresco.hasBeenInitialized()) Fresco.initialize(app)
        return ProomVideoCoverView(app).apply {
            setCoverListener(object : ProomVideoCoverView.ProomCoverListener {
                override fun onPRoomIndexClick(permission: PRoomPermission?, pRoomIndex: Int) { clicks += pRoomIndex }
                override fun onControlClick(permission: PRoomPermission?, bean: LinkControlBean?) {}
                override fun onContentsClick(contentsBean: ContentsBean) { clicks += contentsBean }
                override fun onUserClick(uid: String?) {}
                override fun onAvatarStateChanged(uid: String?, needShow: Boolean) {}
                override fun isInteractive() = true
                override fun onUserLongClick(uid: String?) {}
            })
        }
    }

    @Test
    fun takenSeatReportsItsContentsAndEmptySeatItsIndex() {
        val taken = ContentsBean().apply { content = ContentBean().apply { author = AuchorBean().apply { uid = "7" } } }
        val view = cover()
        view.setContents(1, taken, false, false, "")
        assertEquals(View.VISIBLE, view.visibility)
        view.performClick()
        assertSame(taken, clicks.single())

        val empty = cover()
        empty.setPRoomIndex("2")
        empty.setContents(1, ContentsBean(), false, false, "")
        assertEquals(View.GONE, empty.visibility)
        empty.performClick()
        assertEquals(2, clicks.last())
    }

    @Test
    fun incomeShownOrHiddenAlikeInTheVideoAndRadioLayouts() {
        val view = cover()
        view.setIncomViewVisibility("7", true)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.proom_video_income_num).visibility)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.proom_income_num).visibility)

        view.setIncomViewVisibility("7", false)
        assertEquals(View.INVISIBLE, view.findViewById<View>(R.id.proom_video_income_num).visibility)
        assertEquals(View.INVISIBLE, view.findViewById<View>(R.id.proom_income_num).visibility)
    }
}
