/*
 * Takes a screenshot ("snap") of the live room by lazily creating one WatchSnaper and feeding it
 * the listener's views, render surfaces, share text and QR-code info. The public entry point is
 * startSnapWithPermission, which may first ask for storage permission and then calls startSnap.
 * startSnap runs initSnaper, sets the ids and share data, and fires the snap. Every setter works
 * through the nullable watchSnaper, so any call made before initSnaper or after release does
 * nothing.
 */
package com.bralefen.detail.watch.live.biz.snap

import android.app.Activity
import android.os.Build
import android.view.TextureView
import android.view.ViewGroup
import android.webkit.WebView
import com.bralefen.base.permission.PermissionManager
import com.bralefen.detail.refactor.livefeature.share.QRCodeUtil
import com.bralefen.detail.refactor.livefeature.snap.WatchSnaper
import com.bralefen.detail.refactor.livefeature.snap.WatchSnaperListener
import com.bralefen.user.UserUtilsLite
import com.bralefen.video_render.engine.TargetScreenSurface
import com.prinono.zego.NobleInvisibleHelper

class LiveSnapManager(
    private val listener: Listener,
    private val invisibleCallBack: NobleInvisibleHelper.InvisibleCallBack
) {
    /**
     * The views and surface are read from this listener on every initSnaper call, and the listener
     * itself is registered as the snaper's listener.
     */
    interface Listener : WatchSnaperListener {
        val container: ViewGroup?
        val webView: WebView?
        override fun getActivity(): Activity?
        val targetSurface: TargetScreenSurface?
        fun onSnapFinished()
    }

    /**
     * The listener's activity, taken when a snap asks for the permission and handed to that
     * request.
     */
    private var activity: Activity? = null

    /**
     * The instance is torn down with release, reset and onLiveEnd, then dropped, so the next snap
     * builds a fresh WatchSnaper.
     */
    fun release() {
        watchSnaper?.release()
        watchSnaper?.reset()
        watchSnaper?.onLiveEnd()
        watchSnaper = null
    }

    fun setSnapInfo(tsId: String?, title: String?, content: String?) {
        watchSnaper?.setTsId(tsId)
        watchSnaper?.setShareText(title, content)
    }

    fun clearSnaps(clear: Boolean) {
        watchSnaper?.setClearScreen(clear)
    }

    /**
     * initSnaper runs first so the setters below reach an existing instance. The QR info goes onto
     * the shared QRCodeUtil singleton before the snap, with uid filling two of its fields.
     */
    private fun startSnap(
        relateId: String?, uid: String?, nickName: String?,
        isRecord: Boolean, isSystem: Boolean, systemFilePath: String?, shareString: String?
    ) {
        initSnaper()
        watchSnaper?.setShareString(shareString)
        watchSnaper?.setRelateId(relateId) // 设置直播间id
        watchSnaper?.setAuthorId(uid)
        QRCodeUtil.getInstance()
            .setInfo(QRCodeUtil.QRCodeInfo(relateId, uid, uid, UserUtilsLite.getUserId(), nickName, "识别二维码,与主播畅聊！"))
        watchSnaper?.snap(isRecord, isSystem, systemFilePath)
    }

    private var watchSnaper: WatchSnaper? = null

    /**
     * An existing instance is reused but re-initialised on each call, so views swapped in the
     * listener are picked up. onSnapFinished is called as soon as setup ends, before any snap is
     * taken.
     */
    fun initSnaper() {
        if (watchSnaper == null) {
            watchSnaper = WatchSnaper()
        }
        watchSnaper?.init(
            listener.getActivity(),
            listener.container,
            listener.targetSurface,
            listener.webView
        )
        watchSnaper?.setInvisibleCallBack(invisibleCallBack)
        watchSnaper?.setSnaperListener(listener)
        listener.onSnapFinished()
    }

    fun setTopRender(topRender: TextureView?) {
        watchSnaper?.setTopRender(topRender)
    }

    fun setBottomRender(bottomRender: TextureView?) {
        watchSnaper?.setBottomRender(bottomRender)
    }

    fun startSnapWithPermission(
        relateId: String?, uid: String?, nickName: String?,
        isRecord: Boolean, isSystem: Boolean, systemFilePath: String?, shareString: String?
    ) {
        // Storage permission is requested only below API 29 and only when isRecord is false. On
        // denial onFail does nothing, so no snap is taken.
        if (Build.VERSION.SDK_INT < 29 && !isRecord) {
            val permissio = PermissionManager()
            activity = listener.getActivity()
            permissio.requestStoragePermission(activity, object : PermissionManager.PermissionRequstCallBack() {
                override fun onSuccess() {
                    startSnap(
                        relateId,
                        uid,
                        nickName,
                        isRecord,
                        isSystem,
                        systemFilePath,
                        shareString
                    )
                }

                override fun onFail() {
                }
            })
        } else {
            startSnap(
                relateId, uid, nickName,
                isRecord, isSystem, systemFilePath, shareString
            )
        }
    }

}
