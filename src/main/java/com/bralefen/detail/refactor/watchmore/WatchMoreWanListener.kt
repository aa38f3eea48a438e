/*
 * Declares what a watch-more wan panel accepts and does. It is configured through setters that
 * carry web-app data, an author, an H5 token and several callbacks. While it is showing, it can be
 * checked or hidden, and onDestroy tears it down.
 */
package com.bralefen.detail.refactor.watchmore

import com.bralefen.detail.refactor.watchmore.view.WatchMoreWanView
import com.bralefen.detail.view.ScrollController
import com.bralefen.h5plugin.PopupViewObserver
import com.bralefen.h5plugin.bean.WebAppData
import com.prinono.zego.NobleInvisibleHelper

interface WatchMoreWanListener {
    fun setWebAppData(webAppData: WebAppData?)
    fun setAuthorId(authorId: String?)
    fun setH5Token(h5Token: String?)
    fun setInvisibleCallback(invisibleCallBack: NobleInvisibleHelper.InvisibleCallBack?)
    fun isShowing(): Boolean
    fun hideWan()
    fun dismiss()
    fun setPopupViewObserver(observer: PopupViewObserver?)
    fun setScrollController(controller: ScrollController?)
    fun setWanClickListener(listener: WatchMoreWanView.OnWanClickListener?)
    fun bindAuthor(authorId: String?)
    fun onDestroy()
}
