/*
 * Shows an H5 page in a Sonic-built web view inside a fragment. When the view is created,
 * loadWebView rewrites the default URL's host through H5HostReplace with H5StandbyHost, syncs
 * cookies for the result, builds the Sonic session and its RoundCornerWebView, and adds that view
 * to the container before loading. The Sonic client drives the loading and error views and
 * forwards page, HTTP, SSL and request-interception events to the same H5HostReplace. Pause,
 * resume and visibility-hint changes reach a WebViewVisibilityManager as "visible" or "hidden",
 * and the page subscribes to them through a JS bridge method. onDestroyView tears down what
 * loadWebView set up.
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
import android.webkit.RenderProcessGoneDetail
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout

import androidx.compose.runtime.internal.StabilityInferred

import com.engine.logfile.LogManager
import com.bralefen.R
import com.bralefen.base.BaseFragment
import com.bralefen.dispatch.WebViewVisibilityManager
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

/**
 * Use the [KnightPrivilegeH5Fragment.newInstance] factory method to
 * create an instance of this fragment.
 */
@StabilityInferred(parameters = 0)
class KnightPrivilegeH5Fragment : BaseFragment() {

    companion object {
        /**
         * Starting URL for every load; loadWebView always passes it through host replacement
         * instead of loading it directly.
         */
        private var defaultUrl = H5UrlConstants.KNIGHT_PRIVILEGE_URL

        @JvmStatic
        fun newInstance(param1: String, param2: String): KnightPrivilegeH5Fragment {
            val fragment = KnightPrivilegeH5Fragment()
            val args = Bundle()
            args.putString("param1", param1)
            args.putString("param2", param2)
            fragment.arguments = args
            return fragment
        }

        /**
         * Called from the cross-site listener set in loadWebView; it only submits a
         * CookieSyncTask, so the cookie setting is applied in that task's onComplete rather than
         * here.
         */
        private fun onCrossSiteChanged(webView: RoundCornerWebView?, cross: Boolean?) {
            JobWorker.submitOnUiThread(CookieSyncTask(webView, cross))
        }
    }

    /**
     * Shared by loadWebView and the client callbacks, so the host choice and the finish and error
     * reports all go to one object.
     */
    private val hostReplace = H5HostReplace()
    /**
     * Passed to replaceHost and also exposed to page JavaScript under
     * H5StandbyHost.getInterfaceName().
     */
    private val standbyHost = H5StandbyHost()

    private val jsCall = CommonJsCall(null)

    // Nearest parent fragment, or else the activity, that acts as AnchorRouter
    private val anchorRouter: AnchorRouter? by lazy {
        // Walks up the fragment tree: if the parent is a plain fragment whose own parent
        // implements AnchorRouter, the loop stops at that grandparent; if no ancestor does, the
        // activity is tried, else the result is null.
        var current = parentFragment
        while (current != null && current !is AnchorRouter) {
            current = current.parentFragment
        }
        current as? AnchorRouter ?: (activity as? AnchorRouter)
    }

    // js调用 native，注册defaultUrl的可见性回调
    private val visibilityCallback = IJSBridgeMethod { _, callbackId, _ ->
        visibilityManager?.registerCallback(callbackId)
    }

    override fun getTitle(): String {
        return AppEnvLite.getContext().resources.getString(
            com.bralefen.knightgroup.R.string.knight_privilege
        )
    }

    /**
     * Builds a new map on each call, adds the visibility method, then lets jsCall.register add its
     * entries; loadWebView hands the map to setJSBridgeMethod.
     */
    protected fun getJsBridgeMethods(): HashMap<String, IJSBridgeMethod>? {
        val map = hashMapOf<String, IJSBridgeMethod>()
        map["registerVisibilityChangeCallback"] = visibilityCallback
        jsCall.register(map)
        return map
    }

    // TODO: Rename and change types of parameters
    private var firstParam: String? = null
    private var secondParam: String? = null

    /**
     * 加载 H5 的顶部容器
     */
    private var container: RelativeLayout? = null
    /**
     * 加载 H5 WebView 的 loading 按钮
     */
    var loadingView: View? = null
        private set
    /**
     * 加载 H5 WebView 的 Error 页面
     */
    var errorView: ViewError? = null
        private set

    /**
     * Null until loadWebView builds a session, and null again after onDestroyView.
     */
    private var sonicWebView: SonicWebView? = null

    /**
     * One instance per built web view; set to null in onDestroyView so later pause, resume or hint
     * calls send nothing.
     */
    private var visibilityManager: WebViewVisibilityManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            firstParam = it.getString("param1")
            secondParam = it.getString("param2")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.layout_knight_privilege_h5, container, false)
    }

    override fun onPause() {
        super.onPause()
        // Tells the page it is hidden; onResume below sends the matching "visible".
        visibilityManager?.notifyVisibility("hidden")
    }

    override fun onResume() {
        super.onResume()
        visibilityManager?.notifyVisibility("visible")
    }

    override fun onDestroyView() {
        container?.removeAllViews()
        // Swaps in an empty listener so later cross-site reports no longer submit tasks for the
        // web view being destroyed.
        standbyHost.setCrossSite { _ -> }
        // The session's end destroys the web view it built too.
        sonicWebView?.onDestroy()
        visibilityManager = null
        sonicWebView = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        container = view.findViewById(R.id.web_container)
        loadingView = view.findViewById(R.id.loading_view)
        errorView = view.findViewById(R.id.error_view)

        // Runs after the three views are looked up, because the client callbacks set up in
        // loadWebView use them.
        loadWebView()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // This can be called before the view exists; the manager is then null and nothing is sent.
        visibilityManager?.notifyVisibility(if (isVisibleToUser) "visible" else "hidden")
    }

    private fun loadWebView() {
        container?.removeAllViews()
        // Everything below, including cookies and loading, uses this rewritten URL, not
        // defaultUrl.
        val url = hostReplace.replaceHost(defaultUrl, standbyHost)

        val cookieDomain = HttpUtils.getCookieDomain(url)
        // Cookies are synced for the rewritten URL and its domain before the session is built and
        // the URL loaded.
        CookieUtils.syncCookiesForUrl(context, url, "", cookieDomain)

        sonicWebView = SonicHelper.getInstance(context).buildSonic(url)
        // Safe calls in the chain: if any setter returns null, the remaining setters are skipped.
        sonicWebView?.setUserAgent(HttpUtils.getUserAgent())
            ?.addJavascriptInterface(standbyHost, H5StandbyHost.getInterfaceName())
            ?.setJSBridgeMethod(getJsBridgeMethods())

        // If buildSonic gave null, stop: no web view, manager or listener is created and nothing
        // is loaded.
        val currentSonic = sonicWebView ?: return

        // This one instance, possibly null, is captured by the visibility manager, the cross-site
        // listener, error handling and the retry action.
        val webView: RoundCornerWebView? = currentSonic.buildWebView(this.context)
        visibilityManager = WebViewVisibilityManager(webView)
        // Replaces any earlier listener, so cross-site reports target the newly built web view.
        standbyHost.setCrossSite { cross -> onCrossSiteChanged(webView, cross) }

        // A View can have only one parent, so the web view is detached from any earlier parent
        // before addView.
        ViewUtils.removeFromParent(webView)
        container?.addView(
            webView,
            RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
            )
        )
        sonicWebView?.setSonicClient(object :
            SonicWebView.SonicClient {
                override fun onPageStarted(
                    sonic: SonicWebView?, view: WebView?, url: String?,
                    favicon: Bitmap?
                ) {
                    loadingView?.visibility = View.VISIBLE
                    errorView?.visibility = View.GONE
                }

                override fun onPageFinished(sonic: SonicWebView?, view: WebView?, url: String?) {
                    loadingView?.visibility = View.GONE
                    // The error view is left as it is here; only onPageStarted hides it.
                    hostReplace.onPageFinished(url)
                }

                override fun onReceivedHttpError(
                    sonic: SonicWebView?,
                    view: WebView?,
                    request: WebResourceRequest?,
                    errorResponse: WebResourceResponse?
                ) {
                    hostReplace.onReceivedHttpError(view, errorResponse)
                }

                override fun onReceivedError(
                    sonic: SonicWebView?, view: WebView?, errorCode: Int,
                    description: String?, failingUrl: String?
                ) {
                    hostReplace.onReceivedError(view, errorCode, failingUrl)
                    webView?.onReceivedError()
                    // Every error reaches hostReplace and the web view, but only these three codes
                    // show the toast and error page; for example ERROR_TIMEOUT shows both, while
                    // ERROR_BAD_URL just hides the loading view.
                    when (errorCode) {
                        WebViewClient.ERROR_CONNECT -> toastNetError()
                        WebViewClient.ERROR_TIMEOUT -> toastNetError()
                        WebViewClient.ERROR_HOST_LOOKUP -> toastNetError()
                    }
                    loadingView?.visibility = View.GONE
                }

                override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean {
                    // RenderProcessGoneDetail.didCrash exists from API 26, so the crash flag is
                    // logged only there; H5Utils decides the returned value.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        LogManager.getInstance().log("webview", "KnightPrivilegeH5Fragment onRenderProcessGone ${detail?.didCrash()}")
                    }
                    return H5Utils.handleRenderProcessGone()
                }

                override fun shouldOverrideUrlLoading(
                    sonic: SonicWebView?,
                    view: WebView?,
                    url: String?
                ): Boolean {
                    val S_BRALEFEN = "bralefen://"
                    // Links with this scheme go to an ACTION_VIEW intent, and a missing handler is
                    // caught and printed; any other URL, with null passed as an empty string,
                    // opens through JumpUtils.H5Inner.
                    if (url != null && url.startsWith(S_BRALEFEN)) {
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.data = Uri.parse(url)
                        try {
                            context?.let { ctx ->
                                ctx.startActivity(intent)
                            }
                        } catch (e: ActivityNotFoundException) {
                            e.printStackTrace()
                        }
                    } else {
                        JumpUtils.H5Inner.create(url.orEmpty()).start(this@KnightPrivilegeH5Fragment.context)
                    }
                    // Returning true means this web view never navigates by itself; every link
                    // leaves through the branches above.
                    return true
                }

                override fun shouldInterceptRequest(
                    view: WebView?,
                    request: WebResourceRequest?
                ): WebResourceResponse? {
                    // Interception is left entirely to hostReplace; its result, null or not, goes
                    // straight back to the web view.
                    return hostReplace.shouldInterceptRequest(view, request)
                }

                override fun onReceivedSslError(
                    sonic: SonicWebView?,
                    view: WebView?,
                    handler: SslErrorHandler?,
                    error: SslError?
                ) {
                    if (handler != null && error != null) {
                        // The error is reported only when both handler and error exist, but the
                        // handler is cancelled in every case, so the load never proceeds past an
                        // SSL error.
                        hostReplace.onReceivedSslError(view, error)
                    }
                    handler?.cancel()
                }

                private fun reloadWebView(view: RoundCornerWebView?, v: View?) {
                    // The retry view's listener passes the captured web view here; the clicked
                    // view is not used.
                    view?.reload()
                }

                // Network failures: show a toast and the error page with a retry action
                private fun toastNetError() {
                    ToastUtils.showToast(
                        AppEnvLite.getContext(),
                        StringUtils.getString(R.string.network_error)
                    )
                    errorView?.let { errorViewIv ->
                        errorViewIv.visibility = View.VISIBLE
                        // Retry reloads the web view built in this loadWebView call, not a later
                        // one.
                        errorViewIv.retryView.setOnClickListener { v -> reloadWebView(webView, v) }
                    }
                }

            })

        // The URL is loaded last, after the client is attached, so the first page's start, finish
        // and error events reach it.
        sonicWebView?.loadUrl(url)
    }
}
