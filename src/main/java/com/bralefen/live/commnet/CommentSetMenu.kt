/*
 * Shows the comment settings menu as a bottom dialog holding a CommentBaseView built with the
 * island flag. The content view is created in init because Dialog.onCreate, which attaches it,
 * runs on the first show. show6 resets the view's authority bean to null only when asked, passes
 * the room ids, and shows the dialog only if it is not already showing. Each dismissal calls
 * onRetry on the content view.
 */
package com.bralefen.live.commnet

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import com.bralefen.baseui.R

class CommentSetMenu(context: Activity, private val isIsland: Boolean, mAuchorUid: String, mLiveId: String) : Dialog(context, R.style.BottomDialog),CommentMenuView {

    private lateinit var mContentView:CommentBaseView

    private val authorUid:String = mAuchorUid

    private val liveId:String = mLiveId

    init {
        createContentView(context)
    }

    private fun createContentView(context: Activity) {
        mContentView = CommentBaseView(context,isIsland)
    }

    override fun getBaseView() = mContentView

    override fun show6(needLoadData:Boolean) {
        if (!isShowing) {
            if (needLoadData)
                mContentView.setAuthorityBean(null)
            mContentView.setLiveInfo(authorUid,liveId)
            show()
        }
    }

    override fun hide() {
        if (isShowing) {
            dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Full width, wrap-content height and bottom gravity with no dimming behind the dialog;
        // ADJUST_PAN pans the window so a focused input stays above the soft keyboard.
        setContentView(mContentView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        val window = window
        val lp = window?.attributes
        lp?.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        lp?.gravity = Gravity.BOTTOM
        window?.attributes = lp
        window?.setDimAmount(0f)
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        setOnDismissListener { dialog -> mContentView.onRetry() }
    }
}
