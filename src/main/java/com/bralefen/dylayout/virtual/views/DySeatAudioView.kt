/*
 * Audio seat in a room layout. While its children are created, it keeps the select background,
 * follow button, stamp, audio animation and mute button it finds. The bind and setter methods
 * forward user state to those children, and each call does nothing for a child the JSON did not
 * contain. Clicks on the rendered view are passed to dyContext.onUserClick with the bound user.
 */
package com.bralefen.dylayout.virtual.views

import android.view.View
import com.bralefen.dylayout.virtual.DyContext
import com.bralefen.proom.bean.ProomUser
import org.json.JSONObject

class DySeatAudioView(dyContext: DyContext, jsonObject: JSONObject) :
    DyView(dyContext, jsonObject) {
    private var selectBgView: DySelectBgView? = null
    private var followButton: DyFollowButtonView? = null
    private var stampView: DyStampView? = null
    private var audioAnimView: DyAudioAnimView? = null
    private var muteButton: DyMuteButtonView? = null

    companion object {
    }


    private fun onSeatClick(view: DySeatAudioView, user: ProomUser, v: View) {
        view.dyContext.onUserClick(user)
    }

    fun updateFollow(follow: Boolean) {
        followButton?.setFollowing(follow)
    }


    /**
     * video, zoom and bigger go only to the mute button. The follow button gets the user's uid and
     * medium avatar, either of which can be null.
     */
    fun bindUser(video: Int, zoom: Boolean, bigger: Boolean, puser: ProomUser) {
        muteButton?.updateLinkControl(video, zoom, bigger, puser)
        followButton?.bindUser(puser.user?.uid, puser.user?.tryGetAvatarM())
    }

    fun setSelected(select: Boolean) {
        selectBgView?.applyVisibility(if (select) View.VISIBLE else View.GONE)
    }

    fun setStamp(stamp: String?) {
        stampView?.stamp = stamp
    }

    override fun createChildView(childJson: JSONObject): DyBaseView? {
        val child = super.createChildView(childJson)
        if (child is DySelectBgView) {
            this.selectBgView = child
            // The background starts hidden, so the seat stays unselected until setSelected(true)
            // is called.
            child.applyVisibility(View.GONE)
        }
        if (child is DyFollowButtonView) {
            this.followButton = child
        }
        if (child is DyStampView) {
            this.stampView = child
        }
        // A child matching none of these types is returned unchanged. If two children share a
        // type, the last one created is kept.
        if (child is DyAudioAnimView) {
            this.audioAnimView = child
        }
        if (child is DyMuteButtonView) {
            this.muteButton = child
        }
        return child
    }

    fun getAudioAnimView(): DyAudioAnimView? {
        return audioAnimView
    }

    fun bindClickListener(user: ProomUser) {
        // Does nothing until the render view and its Android view exist. Calling it again replaces
        // the listener with one for the new user.
        this.renderView?.view?.setOnClickListener { v -> onSeatClick(this, user, v) }
    }
}
