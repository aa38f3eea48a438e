// Written for the build: the first commit lacks it. The web screens hand it their page's load
// events and requests; it replaces no host (no standby host is configured), so every request loads
// as the page asks and the load errors are logged.
package com.bralefen.h5plugin.utils

import android.net.http.SslError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import com.bralefen.h5plugin.webviewinterface.H5StandbyHost
import com.bralefen.utils.LivingLog
import com.bralefen.webview.SonicWebView

class H5HostReplace {

    fun onPageFinished(url: String?) {
        LivingLog.d(TAG, "page finished: $url")
    }

    fun onReceivedHttpError(view: WebView?, errorResponse: WebResourceResponse?) {
        LivingLog.e(TAG, "http error ${errorResponse?.statusCode} on ${view?.url}")
    }

    fun onReceivedSslError(view: WebView?, error: SslError?) {
        LivingLog.e(TAG, "ssl error $error on ${view?.url}")
    }

    /** The url to load: with no standby host configured, the url as it is. */
    fun replaceHost(url: String, standbyHost: H5StandbyHost): String = url

    fun onReceivedError(view: WebView?, errorCode: Int, failingUrl: String?) {
        LivingLog.e(TAG, "load error $errorCode on $failingUrl")
    }

    /** null: the web view loads the request itself. */
    fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? = null

    /** false: the web view loads the url itself. */
    fun shouldOverrideUrlLoading(sonic: SonicWebView?, view: WebView?, url: String?): Boolean = false

    /** TAG, and the cloud control's switches of the host replacement. */
    companion object {
        private const val TAG = "H5HostReplace"

        @JvmStatic
        @Volatile
        var supportH5 = true

        @JvmStatic
        @Volatile
        var webReplace = false

        @JvmStatic
        @Volatile
        var intercept = false
    }
}
