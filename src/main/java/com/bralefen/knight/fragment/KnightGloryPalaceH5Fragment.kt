/*
 * Hosts a web page inside a fragment, showing a loading view while it loads and an error view with
 * retry when it fails. When the view is created, initWebView syncs cookies for the page address,
 * builds a SonicWebView session and web view, and attaches them to the container. The session's
 * client switches the loading and error views, passes load, error and request events to an
 * H5HostReplace, and sends every navigation elsewhere. H5StandbyHost is exposed to page script and
 * can switch third-party cookies through a callback that onDestroyView clears before the session
 * is destroyed.
 */
package com.bralefen.knight.fragment

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.RenderProcessGoneDetail
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout

import androidx.compose.runtime.internal.StabilityInferred
import androidx.fragment.app.Fragment

import com.engine.logfile.LogManager
import com.bralefen.R
import com.bralefen.knightgroup.R as KnightGroupR
import com.bralefen.base.BaseFragment
import com.bralefen.env.AppEnvLite
import com.bralefen.env.H5Utils
import com.bralefen.h5.H5UrlConstants
import com.bralefen.h5plugin.bridge.CommonJsCall
import com.bralefen.h5plugin.utils.H5HostReplace
import com.bralefen.h5plugin.webviewinterface.H5StandbyHost
import com.bralefen.me.anchor.AnchorRouter
import com.bralefen.network.HttpUtils
import com.bralefen.user.CookieUtils
import com.bralefen.utils.JobWorker
import com.bralefen.utils.JumpUtils
import com.bralefen.utils.StringUtils
import com.bralefen.utils.ToastUtils
import com.bralefen.utils.ViewUtils
import com.bralefen.views.common.ViewError
import com.bralefen.webview.RoundCornerWebView
import com.bralefen.webview.SonicHelper
import com.bralefen.webview.SonicWebView
import com.bralefen.webview.bridge.IJSBridgeMethod

import java.util.HashMap

import kotlin.jvm.JvmStatic

/**
 * 骑士殿堂H5 Fragment
 * 显示骑士殿堂H5页面的Fragment
 */
@StabilityInferred(parameters = 0)
@Suppress("DEPRECATION")
class KnightGloryPalaceH5Fragment : BaseFragment() {

    /**
     * Exposed read-only to other code but assigned only in onViewCreated, so it stays null until
     * the view exists.
     */
    var errorView: com.bralefen.views.common.ViewError? = null
        private set
    var loadingView: View? = null
        private set
    private var containerLayout: RelativeLayout? = null
    private var sonic: com.bralefen.webview.SonicWebView? = null
    private var param1Value: String? = null
    private var param2Value: String? = null
    /**
     * One instance lives as long as the fragment, so it follows every page load, error and request
     * of the web view it rewrites the address for.
     */
    private val hostReplace = H5HostReplace()
    private val standbyHost = H5StandbyHost()
    private val jsCall = CommonJsCall(null)
    /**
     * Resolved on first access only, and the result, including null, is kept from then on.
     */
    private val anchorRouter: Lazy<AnchorRouter?> = lazy { findAnchorRouter() }

    override fun getTitle(): String {
        return AppEnvLite.getContext().resources.getString(KnightGroupR.string.knight_glory_palace_title)
    }

    private fun initWebView() {
        // Clears any earlier web view so a second call does not stack two views in the container.
        containerLayout?.removeAllViews()

        val baseUrl = Companion.baseUrl
        // The fixed companion address has its host rewritten with the standby host before anything
        // else uses it, so cookies, the session and the load all get the same final address.
        val url = hostReplace.replaceHost(baseUrl, standbyHost)
        val host = HttpUtils.getHost(url)
        // Cookies are synced before the session is built, so they are already stored when the
        // first request goes out.
        CookieUtils.syncCookiesForUrl(context, url, "", host)
        sonic = SonicHelper.getInstance(context).buildSonic(url)
        sonic?.setUserAgent(HttpUtils.getUserAgent())
            ?.addJavascriptInterface(standbyHost, H5StandbyHost.getInterfaceName())
            ?.setJSBridgeMethod(createJsBridgeMethods())
        val currentSonic = sonic
        if (currentSonic != null) {
            val webView = currentSonic.buildWebView(context)
            // Script on the page can call this with a Boolean to switch third-party cookies for
            // this particular web view.
            standbyHost.setCrossSite { views ->
                applyThirdPartyCookies(webView, views)
            }
            ViewUtils.configureWebView(webView)
            containerLayout?.addView(webView, RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT))
            sonic?.setSonicClient(object : com.bralefen.webview.SonicWebView.SonicClient {

                override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean {
                    // didCrash exists only from API 26, so older systems skip the log line.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        LogManager.getInstance().writeLog("webview", "KnightGloryPalaceH5Fragment onRenderProcessGone ${detail?.didCrash()}")
                    }
                    // Whether the lost render process counts as handled is up to H5Utils, not this
                    // client.
                    return H5Utils.isRenderProcessGoneHandled()
                }

                override fun onPageStarted(sonic: com.bralefen.webview.SonicWebView?, view: WebView?, url: String?, favicon: Bitmap?) {
                    loadingView?.visibility = View.VISIBLE
                    // A new load hides any error view left by an earlier failure, for example
                    // after retry.
                    errorView?.visibility = View.GONE
                }

                override fun onPageFinished(sonic: com.bralefen.webview.SonicWebView?, view: WebView?, url: String?) {
                    loadingView?.visibility = View.GONE
                    hostReplace.onPageFinished(url)
                }

                override fun onReceivedSslError(sonic: com.bralefen.webview.SonicWebView?, view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                    error ?: return
                    handler ?: return

                    hostReplace.onReceivedSslError(view, error)
                    // The load is cancelled after the host replacer has seen the error, so the
                    // page does not proceed on that certificate.
                    handler.cancel()
                    val failingUrl = error.url
                }

                override fun onReceivedHttpError(sonic: com.bralefen.webview.SonicWebView?, view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
                    hostReplace.onReceivedHttpError(view, errorResponse)
                }

                override fun onReceivedError(sonic: com.bralefen.webview.SonicWebView?, view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                    hostReplace.onReceivedError(view, errorCode, failingUrl)
                    webView?.onReceivedError()

                    // Only DNS, connect and timeout failures show the toast and error view with
                    // retry; any other code, such as a bad URL, just hides the loading view.
                    if (errorCode == WebViewClient.ERROR_HOST_LOOKUP || errorCode == WebViewClient.ERROR_CONNECT || errorCode == WebViewClient.ERROR_TIMEOUT) {//网络错误
                        ToastUtils.showToast(AppEnvLite.getContext(), StringUtils.getString(R.string.network_error))
                        errorView?.run {
                            visibility = View.VISIBLE
                            // The listener is set again on each such failure; a tap reloads the
                            // same web view.
                            retryView.setOnClickListener {
                                webView?.reload()
                            }
                        }
                    }
                    loadingView?.visibility = View.GONE
                }

                override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
                    return hostReplace.shouldInterceptRequest(view, request)
                }

                override fun shouldOverrideUrlLoading(sonic: com.bralefen.webview.SonicWebView?, view: WebView?, url: String?): Boolean {
                    if (url?.startsWith("bralefen://") == true) {
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.data = Uri.parse(url)
                        try {
                            context?.startActivity(intent)
                        } catch (e: ActivityNotFoundException) {
                            // With no app to handle the scheme, the error is printed and the link
                            // is dropped.
                            e.printStackTrace()
                        }
                    } else {
                        // A null URL becomes an empty string here.
                        JumpUtils.H5Inner.withUrl(url.orEmpty()).jump(context)
                    }
                    return true
                }
            })
        }
        // The load is started only after the client is set, so the first page events go through
        // it; with no session nothing loads.
        sonic?.loadUrl(url)
    }

    /**
     * Builds a fresh map on each call and lets CommonJsCall register its methods into it.
     */
    protected fun createJsBridgeMethods(): HashMap<String?, IJSBridgeMethod?>? {
        val JSBridgeMethods = HashMap<String?, IJSBridgeMethod?>()
        jsCall.register(JSBridgeMethods)
        return JSBridgeMethods
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keys absent from the arguments leave the values null.
        arguments?.let{
            param1Value = it.getString(KnightGloryPalaceH5Fragment.PARAM1)
            param2Value = it.getString(KnightGloryPalaceH5Fragment.PARAM2)
        }
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_knight_glory_palace_h5, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        containerLayout = view.findViewById(R.id.web_container)
        loadingView = view.findViewById(R.id.loading_view)
        errorView = view.findViewById(R.id.error_view)

        // The view references are found first, because the client callbacks toggle them.
        initWebView()
    }

    override fun onDestroyView() {
        // Swapped for a no-op first, so a late script call cannot touch the web view that is about
        // to be destroyed.
        standbyHost.setCrossSite { _ -> }
        containerLayout?.removeAllViews()
        // The session's end destroys the web view it built too.
        sonic?.onDestroy()
        sonic = null
        super.onDestroyView()
    }

    private fun findAnchorRouter(): AnchorRouter? {
        // Walks up through the parent fragments and returns the first one that is an AnchorRouter,
        // or null once none are left.
        fun <F : Fragment?> F?.findParent(): AnchorRouter? {
            var f = this?.parentFragment
            while (true) {
                f ?: return null
                if (f is AnchorRouter) {
                    return f
                }
                f = f.parentFragment
            }
        }
        // Falls back to the activity only if no parent fragment matches.
        return findParent() ?: activity as? AnchorRouter?
    }

    companion object {

        /**
         * Kept in the companion, so every instance loads the same address.
         */
        private var baseUrl = H5UrlConstants.KNIGHT_GLORY_PALACE

        private fun applyThirdPartyCookies(view: RoundCornerWebView?, acceptThirdParty: Boolean?) {
            // The change is posted as a task on the UI thread through JobWorker. It is skipped
            // when either the view or the flag is null.
            JobWorker.submitOnUiThread<Any?>(object : JobWorker.Task<Any?>() {
                override fun onComplete(t: Any?) {
                    if (view != null && acceptThirdParty != null) {
                        CookieManager.getInstance().setAcceptThirdPartyCookies(view, acceptThirdParty)
                    }
                }
            })
        }

        private const val PARAM1 = "param1"
        private const val PARAM2 = "param2"

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment KnightGloryPalaceH5Fragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            KnightGloryPalaceH5Fragment().apply {
                // Stored under the same keys that onCreate reads back.
                arguments = Bundle().apply {
                    putString(KnightGloryPalaceH5Fragment.PARAM1, param1)
                    putString(KnightGloryPalaceH5Fragment.PARAM2, param2)
                }
            }
    }
}
