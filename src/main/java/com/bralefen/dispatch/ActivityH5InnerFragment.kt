/*
 * Hosts a Sonic-built web view inside a nested scroll view and loads the URL from the fragment
 * arguments once the fragment is resumed. onCreate reads the URL. onViewCreated builds the web
 * view through a builder that gets JS bridge methods, two JavaScript interfaces, chrome and Sonic
 * clients and synced cookies, then adds it to the scroll view. Sonic client callbacks show or hide
 * the error view, and its retry button loads the URL again. onDestroyView detaches and destroys
 * the web view, after which load, reload and JS callbacks do nothing.
 */
package com.bralefen.dispatch

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebView
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withResumed
import com.engine.logfile.LogManager
import com.bralefen.R
import com.bralefen.base.BaseFragment
import com.bralefen.dispatch.h5method.CallShareJsMethod
import com.bralefen.dispatch.h5method.HjSonicClient
import com.bralefen.dispatch.h5method.HjWebChromeClient
import com.bralefen.h5plugin.bridge.CommonJsCall
import com.bralefen.h5plugin.bridge.DefaultJSCall
import com.bralefen.h5plugin.javascriptInterface.HJJavaScriptCallBack
import com.bralefen.h5plugin.javascriptInterface.HJJavaScriptInterface
import com.bralefen.h5plugin.utils.H5HostReplace
import com.bralefen.h5plugin.utils.H5WhiteBlack
import com.bralefen.h5plugin.webviewinterface.H5StandbyHost
import com.bralefen.network.HttpUtils
import com.bralefen.thread.ThreadUtils
import com.bralefen.user.CookieUtils
import com.bralefen.utils.JobWorker
import com.bralefen.utils.StringUtils
import com.bralefen.utils.ViewUtils
import com.bralefen.views.common.ViewError
import com.bralefen.webview.RoundCornerWebView
import com.bralefen.webview.SonicHelper
import com.bralefen.webview.SonicWebView
import com.bralefen.webview.bridge.IJSBridgeMethod
import kotlinx.coroutines.launch
import org.json.JSONObject
import com.bralefen.utils.R as UtilsR

class ActivityH5InnerFragment : BaseFragment(), CommonJsCall.CommonJsCallListener {
    private var errorView: ViewError? = null
    /**
     * Updated by onScrollChanged; only scrollY is read back, through currentScrollY.
     */
    private var scrollX = 0
    private var scrollY = 0
    /**
     * Set at the end of onViewCreated and cleared in onDestroyView, so it is null outside the
     * view's lifetime.
     */
    private var sonicWebView: SonicWebView? = null
    /**
     * Overwritten in onCreate, so this initial value only holds before onCreate runs.
     */
    private var url = "about://blank"
    private var cookieDomain: String? = null
    /**
     * Lazy; first read in buildWebView, with an empty string when the "extendsData" argument is
     * absent.
     */
    private val extendsData by lazy { readExtendsData() }
    private val hostReplace = H5HostReplace()

    /**
     * Registered on the web view as JavaScript interfaces; their callbacks are wired in
     * buildWebView.
     */
    private val standbyHost = H5StandbyHost()
    private val javaScriptInterface = HJJavaScriptInterface()

    /**
     * Both are lazy because their factories call requireActivity, so they must first be read while
     * the fragment is attached, as buildWebView does during onViewCreated.
     */
    private val webChromeClient by lazy { createWebChromeClient() }
    private val sonicClient by lazy { createSonicClient() }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing "key_url" argument falls back to about:blank.
        url = arguments?.getString("key_url") ?: "about:blank"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_activity_h5_inner, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val sonicWebView = buildWebView()
        // Retry loads the stored URL again rather than reloading the web view's current page.
        errorView = view.findViewById<ViewError?>(R.id.error_view)?.apply {
            this.retryView?.setOnClickListener(::onRetryClick)
        }
        view.findViewById<NestedScrollView>(R.id.scroll_view).apply {
            addView(
                sonicWebView.webView,
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            )
        }

        sonicWebView.webView.setOnScrollChangeListener(::onScrollChanged)

        // withResumed delays loadUrl until the lifecycle reaches RESUMED.
        lifecycleScope.launch {
            lifecycle.withResumed {
                this@ActivityH5InnerFragment.loadUrl()
            }
        }

        // loadUrl, reload and callBackJS all read this property, and each does nothing while it is
        // null.
        this.sonicWebView = sonicWebView
    }

    override fun onDestroyView() {
        // The web view is removed from its parent before destroy(), and then the Sonic session is
        // released.
        sonicWebView?.webView?.let { webView ->
            (webView.parent as? ViewGroup)?.removeView(webView)
            webView.destroy()
        }
        sonicWebView?.onDestroy()
        sonicWebView = null
        super.onDestroyView()
    }

    /**
     * Configures the builder for the stored URL: bridge methods, a default JS call tagged
     * "H5Inner" that carries extendsData, both JavaScript interfaces, a default title and the
     * chrome client. It then creates the WebView, wires the interface callbacks and sets the Sonic
     * client. It syncs cookies for the URL before returning the builder, which the caller uses as
     * the SonicWebView.
     */
    fun buildWebView(): SonicWebView {
        val webViewBuilder =
            SonicHelper.getInstance(requireContext()).setUserAgent(HttpUtils.getUserAgent()).buildSonic(url)

        val jsCall = DefaultJSCall("H5Inner")
        jsCall.setExtendsData(extendsData)
        webViewBuilder
            .setUserAgent(HttpUtils.getUserAgent())
            .setJSBridgeMethod(registerMethods())
            .setJSBridgeDefaultJSCall(
                jsCall
            )
            .addJavascriptInterface(standbyHost, H5StandbyHost.interfaceName)
            .addJavascriptInterface(javaScriptInterface, HJJavaScriptInterface.interfaceName)
            .setDefaultTitle(StringUtils.getString(UtilsR.string.default_web_title))
        webViewBuilder.setSonicWebChromeClient(webChromeClient)
        val webView = webViewBuilder.buildWebView(requireContext())
        // When the page reports its cross-site flag, this turns third-party cookies on or off for
        // this web view.
        standbyHost.setCrossSite {
            setThirdPartyCookies(webView, it)
        }
        javaScriptInterface.jsCallback = object : HJJavaScriptCallBack {
            override fun callbackJS(callback: String?, result: JSONObject?) {
                // Calls with an empty callback or a null result are dropped. The rest are posted
                // to the UI thread, because methods added with addJavascriptInterface are called
                // off the main thread.
                if (!TextUtils.isEmpty(callback) && result != null) {
                    ThreadUtils.runOnUiThread {
                        webView?.callbackJS(callback, result)
                    }
                }
            }

            override fun getActivity(): Activity? {
                return this@ActivityH5InnerFragment.activity
            }
        }
        ViewUtils.configureWebView(webView)
        webViewBuilder.setSonicClient(sonicClient)
        applyCookies(url)
        return webViewBuilder
    }

    /**
     * Last vertical scroll offset reported by the web view; 0 until the first scroll event.
     */
    fun currentScrollY(): Int {
        return scrollY
    }

    private fun loadUrl() {
        sonicWebView?.loadUrl(url)
    }

    /**
     * The CommonJsCall uses this fragment as its listener and is released when the fragment's
     * lifecycle, not the view's, reaches onDestroy. The map starts with "callShare" and is passed
     * to commonJsCall.register before it is returned.
     */
    private fun registerMethods(): java.util.HashMap<String, IJSBridgeMethod> {
        val commonJsCall = CommonJsCall(this)
        //添加生命周期
        commonJsCall.init()
        this.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                commonJsCall.release()
            }
        })
        return hashMapOf<String, IJSBridgeMethod>(
            "callShare" to CallShareJsMethod(requireContext())
        ).apply { commonJsCall.register(this) }
    }

    private fun applyCookies(url: String) {
        syncCookies(url)
    }

    /**
     * The households looked up for this URL are passed along with cookieDomain when syncing
     * cookies.
     */
    private fun syncCookies(url: String) {
        val households = H5WhiteBlack.instance.getHouseholds(url)
        CookieUtils.syncCookiesForUrl(requireContext(), url, cookieDomain, households)
    }

    fun reload() {
        sonicWebView?.webView?.reload()
    }

    /**
     * Listener path from CommonJsCall. A non-empty callback is forwarded even if the result is
     * null, and an empty callback is only logged.
     */
    override fun callBackJS(callback: String?, result: JSONObject?) {
        if (!TextUtils.isEmpty(callback)) {
            sonicWebView?.webView?.callbackJS(callback, result)
        } else {
            LogManager.getLite().e(
                "ActivityH5Inner",
                "callBackJS",
                1576,
                "ActivityH5Inner",
                " call back js  webview is null:" + (sonicWebView?.webView == null) + " call back is null" + TextUtils.isEmpty(
                    callback
                )
            )
        }
    }

    override fun receiverJS(method: String?, callback: String?, params: JSONObject?) {

    }

    companion object {
        @JvmStatic
        fun newInstance(url: String): ActivityH5InnerFragment {
            val args = Bundle()
            args.putString("key_url", url)
            val fragment = ActivityH5InnerFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private fun onRetryClick(view: View) {
        this@ActivityH5InnerFragment.loadUrl()
    }

    private fun onScrollChanged(
        view: View?,
        scrollX: Int,
        scrollY: Int,
        oldScrollX: Int,
        oldScrollY: Int
    ) {
        this.scrollX = scrollX
        this.scrollY = scrollY
    }

    /**
     * The URL is supplied through a function reference, so the client reads the current value of
     * url each time. A finished request hides the error view and a received error shows it.
     */
    private fun createSonicClient(): HjSonicClient {
        return HjSonicClient(
            activity = requireActivity(),
            mH5HostReplace = hostReplace,
            currentUrl = ::getUrl,
            onRequestFinish = ::hideErrorView,
            onPageStarted = ::onPageStarted,
            onPageFinished = ::onPageFinished,
            onReceiveError = ::onLoadError
        )
    }

    private fun getUrl() = url

    private fun hideErrorView() {
        errorView?.visibility = View.GONE
    }

    private fun onLoadError(
        sonic: SonicWebView,
        view: WebView,
        errorCode: Int,
        description: String?,
        failingUrl: String
    ) {
        errorView?.visibility = View.VISIBLE
    }

    private fun onPageFinished(url: String) {

    }

    private fun onPageStarted(url: String?) {

    }

    private fun createWebChromeClient(): HjWebChromeClient {
        // videoDuration is read once, when the client is created, with 0 when it is null.
        return HjWebChromeClient(
            activity = requireActivity(),
            videoDuration = javaScriptInterface.videoDuration ?: 0,
            onReceiveTitle = ::onReceivedTitle,
            onReadPermissionFailed = ::onHideCustomView,
            openGallery = ::onShowCustomView
        )
    }

    private fun onShowCustomView() {
    }

    private fun onHideCustomView() {
    }

    private fun onReceivedTitle(title: String) {

    }

    private fun readExtendsData(): String {
        return arguments?.getString("extendsData") ?: ""
    }

}

/**
 * The cookie change runs in JobWorker's onComplete, which is submitted on the UI thread, and is
 * skipped when either argument is null.
 */
private fun setThirdPartyCookies(webView: RoundCornerWebView?, acceptThirdPartyCookies: Boolean?) {
    JobWorker.submitOnUiThread(object : JobWorker.Task<Any?>() {
        override fun onComplete(result: Any?) {
            if (webView != null && acceptThirdPartyCookies != null) {
                CookieManager.getInstance().setAcceptThirdPartyCookies(webView, acceptThirdPartyCookies)
            }
        }

    })
}
