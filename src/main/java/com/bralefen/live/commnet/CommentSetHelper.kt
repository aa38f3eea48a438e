/*
 * Coordinates the comment settings UI for one live room, choosing dialog or sidebar versions of
 * the menu and the sensitive-word view by the island flag and wiring their callbacks so the two
 * take turns on screen. init must run first, since context and both ids are lateinit and the other
 * methods read them. An authority click hides the menu and shows the sensitive view with the
 * menu's bean. Dismissing that view hides it and reopens the menu, and a content click posts the
 * bean and hides the menu.
 */
package com.bralefen.live.commnet

import android.app.Activity
import com.bralefen.live.commnet.bean.ChatAuthorityBean

class CommentSetHelper {
    lateinit var context: Activity
    private var isIsland = false
    lateinit var mAuchorUid: String
    lateinit var mLiveId: String
    var chatAuthorityEnabled = false
    private var menuView: CommentMenuView? = null
    private var sensitiveView: CommentSensitiveView? = null

    /**
     * Fills chatAuthorityEnabled asynchronously; a failed request sets it to false, the same value
     * a switch that is off produces.
     */
    fun contrastInfo() {
        CommentSetHTTPRequest().getChatAuthorityFunc(mAuchorUid, mLiveId, object : CommentSetHTTPRequest.CommentRequestCallBack<Boolean>() {
            override fun onSuccess(result: Boolean) {
                chatAuthorityEnabled = result
            }

            override fun onFailure() {
                chatAuthorityEnabled = false
            }

        })
    }

    fun init(context: Activity, island: Boolean, mAuchorUid: String, mLiveId: String) {
        this.context = context
        isIsland = island
        this.mAuchorUid = mAuchorUid
        this.mLiveId = mLiveId
    }

    /**
     * The sensitive view is built on the first call and reused afterwards, so its dialog or
     * sidebar type is fixed by isIsland at that moment; its click listener is set again on every
     * call.
     */
    fun showSensitiveView(mCommentData: ChatAuthorityBean) {
        if (!isIsland) {
            if (sensitiveView == null) {
                sensitiveView = CommentSetSensitive(context, isIsland)
            }
        } else {
            if (sensitiveView == null) {
                sensitiveView = CommentSetSensitiveSideBar(context, isIsland)
            }
        }
        val view: CommentSetSensitiveView = sensitiveView!!.getSensitiveView()
        view.setSensitiveViewClick(sensitiveClick)
        if (!sensitiveView!!.isShowing()) {
            sensitiveView?.show7(mCommentData)
        }
    }

    /**
     * 弹出管理菜单
     */
    fun showMenu() {
        // Unlike the sensitive view, a new menu is built on each call and replaces the previous
        // reference before being shown with needLoadData true.
        if (!isIsland) {
            menuView = CommentSetMenu(context, isIsland, mAuchorUid, mLiveId)
        } else {
            menuView = CommentSetMenuSideBar(context, isIsland, mAuchorUid, mLiveId)
        }
        menuView?.getBaseView()?.setClickCallBack(menuClickCallBack)
        if (!menuView!!.isShowing()) {
            menuView?.show6(true)
        }
    }

    fun getMenuView() = menuView

    fun getSensitiveView() = sensitiveView

    private val menuClickCallBack = object : CommentBaseView.ClickCallBack {
        override fun onAuthorityClick(mCommentData: ChatAuthorityBean) {
            menuView?.hide()
            showSensitiveView(mCommentData)
        }

        override fun onContentClick(mCommentData: ChatAuthorityBean) {
            CommentSetHTTPRequest().addChatAuthority(mAuchorUid, mLiveId, mCommentData)
            menuView?.hide()
        }
    }

    private val sensitiveClick = object : CommentSetSensitiveView.CommentSensitiveViewClick {
        override fun onSensitiveDismiss() {
            sensitiveView?.hide()
            // Passing false reopens the menu without resetting its authority bean to null, unlike
            // the reset showMenu requests.
            menuView?.show6(false)
        }
    }
}
