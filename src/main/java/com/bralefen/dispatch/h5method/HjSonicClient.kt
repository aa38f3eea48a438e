/*
 * Adapts SonicWebView client callbacks for a hosted H5 page. Page start, page finish and load
 * errors are forwarded to lambdas supplied by the host. H5HostReplace is notified first on page
 * finish, HTTP errors and SSL errors, and it supplies any intercepted responses.
 * shouldOverrideUrlLoading routes each navigation. Jump-scheme links open the login screen or an
 * intent. Other non-http(s) links stay out of the WebView, and only tel: links act by opening the
 * dialer. Whitelisted http(s) links load in place unless H5HostReplace takes them, and the rest
 * open in an external browser before onRequestFinish ends the page.
 */
package com.bralefen.dispatch.h5method

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.text.TextUtils
import android.webkit.RenderProcessGoneDetail
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import com.engine.logfile.LogManager
import com.bralefen.env.AppEnvLite
import com.bralefen.env.H5Utils
import com.bralefen.h5plugin.utils.H5HostReplace
import com.bralefen.h5plugin.utils.H5WhiteBlack
import com.bralefen.utils.ActivityJumpUtils
import com.bralefen.utils.JumpUtils
import com.bralefen.utils.URLTools
import com.bralefen.webview.SonicWebView
import com.huajiaostates.WSUtil

class HjSonicClient(
    private val activity: Activity,
    private val mH5HostReplace: H5HostReplace,
    private val currentUrl: () -> String,
    private val onRequestFinish: () -> Unit,
    private val onPageStarted: (String) -> Unit,
    private val onPageFinished: (String) -> Unit,
    private val onReceiveError: (SonicWebView, WebView, Int, String?, String) -> Unit
) : SonicWebView.SonicClient {

    override fun onPageFinished(sonic: SonicWebView, view: WebView, url: String) {
        mH5HostReplace.onPageFinished(url)
        onPageFinished.invoke(url)
    }

    override fun onPageStarted(sonic: SonicWebView, view: WebView, url: String, favicon: Bitmap?) {
        onPageStarted.invoke(url)
    }

    override fun onReceivedError(sonic: SonicWebView, view: WebView, errorCode: Int, description: String?, failingUrl: String) {
        onReceiveError.invoke(sonic, view, errorCode, description, failingUrl)
    }

    override fun onReceivedHttpError(
        sonic: SonicWebView,
        view: WebView,
        request: WebResourceRequest?,
        errorResponse: WebResourceResponse?
    ) {
        mH5HostReplace.onReceivedHttpError(view, errorResponse)
        LogManager.getInstance().log("BaseFragment", "url:" + view.url + "  onReceivedHttpError:" + errorResponse?.reasonPhrase)
    }

    override fun onReceivedSslError(sonic: SonicWebView, view: WebView, handler: SslErrorHandler?, error: SslError?) {
        mH5HostReplace.onReceivedSslError(view, error)
        // Cancelling the handler stops the page with the certificate error from loading;
        // H5HostReplace has already been told about the error.
        handler?.cancel()
        val errorMsg = error.toString()
        LogManager.getInstance().log("BaseFragment", "url:" + view.url + "  onReceivedHttpError:" + errorMsg)
    }

    override fun onRenderProcessGone(view: WebView, detail: RenderProcessGoneDetail?): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // DidCrash is read only from API 26 (O) up; a null detail logs " null".
            LogManager.getInstance().log("webview", "ActivityH5Inner onRenderProcessGone " + (detail?.didCrash()?.toString() ?: " null"))
        }
        // Whether the app claims to have handled the lost renderer is left entirely to H5Utils.
        return H5Utils.handleRenderProcessGone()
    }

    override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest?): WebResourceResponse? {
        return mH5HostReplace.shouldInterceptRequest(view, request)
    }

    override fun shouldOverrideUrlLoading(sonic: SonicWebView, view: WebView, url: String): Boolean {
        // Returning true for an empty URL keeps the WebView from navigating anywhere.
        if (TextUtils.isEmpty(url)) {
            return true
        }

        if (H5WhiteBlack.getInstance().isJumpScheme(url)) {
            // Login links open the login screen directly instead of going through an ACTION_VIEW
            // intent.
            if (URLTools.isLoginUrl(url)) {

                ActivityJumpUtils.jumpLoginActivity(activity)

                return true
            } else {
                val intent = Intent(Intent.ACTION_VIEW)
                // The URL gets the from parameters appended before it is parsed, so both the
                // intent data and the closePage check below use the extended URL.
                val xmActionUri = Uri.parse(
                    JumpUtils.appendFromParams(
                        url,
                        "从H5跳转至直播间", ""
                    )
                )

                // closePage 为 1 或 true 时跳转后关闭当前页面
                val closePageAfterJump = TextUtils.equals(xmActionUri.getQueryParameter("closePage"), "1") ||
                    TextUtils.equals(xmActionUri.getQueryParameter("closePage"), "true")

                intent.data = xmActionUri
                // A failed launch, for example when no activity handles the URI, is only logged,
                // and the page is still finished if closePage asked for it.
                try {
                    activity.startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                if (closePageAfterJump) {
                    onRequestFinish.invoke()
                }
            }
            return true
        }
        // Every non-jump URL gets a network parameter set to the current network type, and all
        // checks below run on that extended URL.
        val dataMap = HashMap<String, String>()
        val netType = WSUtil.getNetWorkType(AppEnvLite.getContext())
        dataMap["network"] = netType
        val oauthUrl = JumpUtils.H5Inner.appendParams(url, dataMap)
        // Non-http(s) URLs are never loaded in the WebView. tel: opens the dialer, and any other
        // scheme is dropped without feedback.
        if (!oauthUrl.startsWith("https://") && !oauthUrl.startsWith("http://")) {
            try {
                if (oauthUrl.startsWith("tel:")) {
                    val intent = Intent()
                    intent.action = Intent.ACTION_DIAL
                    intent.data = Uri.parse(oauthUrl)
                    activity.startActivity(intent)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return true
        } else if (H5WhiteBlack.getInstance().isInWhiteList(oauthUrl)) {
            // False lets the WebView load the whitelisted URL itself; true means H5HostReplace has
            // taken over the navigation.
            return if (mH5HostReplace.shouldOverrideUrlLoading(sonic, view, oauthUrl)) {
                true
            } else {
                false
            }
        } else {
            // Non-whitelisted web URLs leave the app for the system browser, and the current page
            // is then finished.
            JumpUtils.H5Inner.openInBrowser(AppEnvLite.getContext(), oauthUrl)
            onRequestFinish.invoke()
        }

        return true
    }

}
