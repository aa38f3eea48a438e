/*
 * Video seat. Like the audio seat, it keeps the special children found during creation and
 * forwards follow, mute, stamp, selection and speaking state to them. It also keeps its own
 * DySeatVideoRenderView so it can push the seat's user into the rendering. currentUser is what
 * updateRender shows, while currentUid changes only through setCurrentUid and is the value
 * bindUser compares against. Clicks go to dyContext.onUserClick.
 */
package com.bralefen.dylayout.virtual.views

import android.text.TextUtils
import android.view.View
import com.bralefen.dylayout.render.DySeatVideoRenderView
import com.bralefen.dylayout.render.IRenderView
import com.bralefen.dylayout.virtual.DyContext
import com.bralefen.proom.bean.ProomUser
import org.json.JSONObject

class DySeatVideoView(dyContext: DyContext, jsonObject: JSONObject) :
    DyView(dyContext, jsonObject) {
    private var selectBgView: DySelectBgView? = null
    private var followButton: DyFollowButtonView? = null
    private var stampView: DyStampView? = null
    private var audioAnimView: DyAudioAnimView? = null
    private var muteButton: DyMuteButtonView? = null
    private var seatRenderView: DySeatVideoRenderView? = null
    private var currentUid: String? = null
    private var currentUser: ProomUser? = null
    private var visible: Boolean = false
    private var hideUser: Boolean = false
    private val tag = "DySeatVideoView"
    private var seatId = "-1"

    companion object {
    }

    private fun onVideoClick(view: DySeatVideoView, user: ProomUser, v: View) {
        view.dyContext.onUserClick(user)
    }

    fun bindClickListener(user: ProomUser) {
        this.renderView?.view?.setOnClickListener { v -> onVideoClick(this, user, v) }
    }

    fun setCurrentUser(user: ProomUser?) {
        currentUser = user
    }

    fun setSeatId(id: String) {
        this.seatId = id
    }

    fun setCurrentUid(uid: String?) {
        this.currentUid = uid
    }

    /**
     * With hideUser set, the render is cleared with a null user. Otherwise the current user is
     * passed with the given flag, and nothing happens when there is no current user or no render
     * view yet.
     */
    fun updateRender(show: Boolean) {
        if (hideUser) {
            seatRenderView?.updateSeatUser(null,false)
        } else {
            currentUser?.let {
                seatRenderView?.updateSeatUser(it, show)
            }
        }
    }

    fun updateFollow(follow: Boolean) {
        followButton?.setFollowing(follow)
    }


    fun bindUser(video: Int, zoom: Boolean, bigger: Boolean, puser: ProomUser) {
        //是否是同一个人，如果是，则不改变小窗，否则取消小窗

        if (!TextUtils.equals(currentUid, puser.user?.uid)) {
            // Runs before currentUser is replaced, so the previous user is passed to
            // updateSeatUser with show false. TextUtils.equals treats two nulls as equal. For
            // example, currentUid "a" and a new uid "b" take this branch, while "a" and "a" do
            // not.
            updateRender(false)
        }
        currentUser = puser
        muteButton?.updateLinkControl(video, zoom, bigger, puser)
        followButton?.bindUser(puser.user?.uid, puser.user?.tryGetAvatarM())
    }

    fun setSelected(select: Boolean) {
        selectBgView?.applyVisibility(if (select) View.VISIBLE else View.GONE)
    }

    fun setStamp(stamp: String?) {
        stampView?.stamp = stamp
    }

    override fun createRenderView(): IRenderView? {
        // Kept in a field so updateRender can reach it; until this runs, updateRender does
        // nothing.
        seatRenderView = DySeatVideoRenderView(dyContext, this, parentView)
        return seatRenderView
    }

    override fun createChildView(childJson: JSONObject): DyBaseView? {
        val child = super.createChildView(childJson)
        if (child is DySelectBgView) {
            // Unlike in the audio seat, the select background is not hidden at creation.
            this.selectBgView = child
        }
        if (child is DyFollowButtonView) {
            this.followButton = child
        }
        if (child is DyStampView) {
            this.stampView = child
        }
        if (child is DyAudioAnimView) {
            this.audioAnimView = child
        }
        if (child is DyMuteButtonView) {
            this.muteButton = child
        }
        return child
    }

    fun setAudioAllowed(allow: Boolean) {
        // Both this method and setSpeaking do nothing if no audio animation child was found.
        audioAnimView?.setAudioAllowed(allow)
    }

    fun setSpeaking(speak: Boolean) {
        audioAnimView?.setSpeaking(speak)
    }

    fun setVisible(visible: Boolean) {
        this.visible = visible
    }


}
