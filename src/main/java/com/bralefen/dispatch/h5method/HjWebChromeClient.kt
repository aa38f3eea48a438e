package com.bralefen.dispatch.h5method

import android.annotation.TargetApi
import android.app.Activity
import android.app.AlertDialog
import android.net.Uri
import android.os.Build
import android.webkit.GeolocationPermissions
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.bralefen.R
import com.bralefen.base.permission.PermissionManager
import com.bralefen.picturecreate.PhotoPickJumpHelper
import com.bralefen.utils.StringUtils
import com.bralefen.utils.Utils
import com.bralefen.webview.SonicWebView

class HjWebChromeClient(
    private val activity: Activity,
    private val videoDuration: Int,
    private val onReceiveTitle: (String) -> Unit,
    private val onReadPermissionFailed: () -> Unit,
    private val openGallery: () -> Unit
) : SonicWebView.SonicWebChromeClient {

    override fun onJsPrompt(view: WebView?, url: String?, message: String, defaultValue: String?, result: JsPromptResult?): Boolean {
        // Every prompt is cancelled, so the page's prompt() gets no value and no dialog appears.
        result?.cancel()
        return true
    }

    override fun onCloseWindow(window: WebView?) {

    }

    override fun onPermissionRequest(request: PermissionRequest?) {

    }

    override fun onPermissionRequestCanceled(request: PermissionRequest?) {

    }

    override fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissions.Callback?) {

    }

    override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult): Boolean {
        // A finishing activity cannot host a dialog, so the alert is cancelled instead of shown.
        if (activity.isFinishing) {
            result.cancel()
            return true
        }
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(StringUtils.getString(R.string.alert_title))
            .setMessage(message)
            .setPositiveButton(StringUtils.getString(com.bralefen.baseui.R.string.alert_confirm), null)
        // Because the dialog cannot be cancelled, only the confirm button dismisses it.
        builder.setCancelable(false)
        builder.setIcon(R.drawable.alert_icon)
        builder.create().show()
        // Confirm runs right after show, so the page's alert() returns without waiting for the
        // user to tap the button.
        result.confirm()
        return true
    }


    override fun onReceivedTitle(view: WebView, title: String) {
        onReceiveTitle(title)
    }


    @TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>?>,
        fileChooserParams: WebChromeClient.FileChooserParams?
    ): Boolean {

        // Picking starts only after read permission is granted. On failure the callback receives
        // null, and true is still returned.
        PermissionManager().requestReadPermission(
            activity,
            object : PermissionManager.PermissionRequstCallBack() {
                override fun onSuccess() {
                        chooseFile(fileChooserParams)
                }

                override fun onFail() {
                    filePathCallback.onReceiveValue(null)
                }

            })

        return true
    }

    private fun chooseFile(fileChooserParams: WebChromeClient.FileChooserParams?) {
        if (fileChooserParams != null) {
            val contentType = fileChooserParams.acceptTypes[0]
            if ("video/*" == contentType) {
                PhotoPickJumpHelper.jumpVideoPick(
                    activity,
                    videoDuration,
                    19
                )
            } else if ("audio/*" == contentType) {
                Utils.pickAudio(activity, 3)
            } else {
                openGallery()
            }
        } else {
           // Null params fall back to the gallery.
           openGallery()
        }
    }

    override fun openFileChooser(uploadMsg: ValueCallback<Uri>) {
        // The shorter overloads pass "" for the missing accept type and capture, so they always
        // end in the gallery branch.
        openFileChooser(uploadMsg, "")
    }

    override fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String) {
        openFileChooser(uploadMsg, acceptType, "")
    }

    override fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String, capture: String?) {
        PermissionManager().requestReadPermission(activity, object :
            PermissionManager.PermissionRequstCallBack() {
            override fun onSuccess() {
                if ("video/*" == acceptType) {
                    PhotoPickJumpHelper.jumpVideoPick(
                        getActivity(),
                        getVideoDuration(),
                        19
                    )
                } else {
                    getOpenGalleryCallback().invoke()
                }
            }

            override fun onFail() {
                uploadMsg.onReceiveValue(null)
            }
        })
    }

    /**
     * These accessors give the anonymous permission callback in openFileChooser the activity,
     * duration and gallery lambda.
     */
    fun getActivity(): Activity {
        return activity
    }

    fun getVideoDuration(): Int {
        return videoDuration
    }

    fun getOpenGalleryCallback(): () -> Unit {
        return openGallery
    }

}
