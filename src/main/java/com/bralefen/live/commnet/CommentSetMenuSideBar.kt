/*
 * Sidebar version of the comment settings menu, used when the island flag is set. It builds its
 * CommentBaseView inside getContentView and offers the same show6 and hide behaviour as the dialog
 * menu. It calls onRetry on the content view whenever the sidebar is dismissed.
 */
package com.bralefen.live.commnet

import android.app.Activity
import android.view.View
import com.bralefen.live.landsidebar.BaseSidebar
import com.bralefen.resources.R

class CommentSetMenuSideBar(context: Activity, private val isIsland: Boolean, mAuchorUid: String, mLiveId: String) : BaseSidebar(context),CommentMenuView {

    private var mContentView: CommentBaseView? = null

    override fun getBgColor(): Int {
        return R.color.sidebar_bg
    }

    override fun getContentView(context: Activity): View? {
        mContentView = CommentBaseView(context,isIsland)
        return mContentView
    }

    override fun initView() {
        setOnDismissListener { mContentView?.onRetry() }
    }

    override fun getLayoutId(): Int {
        return -1
    }

    /**
     * Throws if called before getContentView has built the view.
     */
    override fun getBaseView() = mContentView!!

    override fun show6(needLoadData:Boolean) {
        if (!isShowing) {
            if (needLoadData)
                mContentView?.setAuthorityBean(null)
            mContentView?.setLiveInfo(authorUid,liveId)
            show()
        }
    }

    override fun hide() {
        if (isShowing) {
            dismiss()
        }
    }

    private val authorUid:String = mAuchorUid

    private val liveId:String = mLiveId
}
