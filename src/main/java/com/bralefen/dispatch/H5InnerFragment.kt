/*
 * Hosts a web page in a fragment and connects it to native features. Arguments from create() and
 * query parameters of the url set up the top bar, sharing and background in onCreate.
 * onViewCreated then builds a SonicWebView, registers the JS bridge methods and makes the first
 * load through openUrl. openUrl and shouldOverrideUrlLoading apply the same host rules: trusted
 * http(s) hosts load here, untrusted ones go to H5Inner.jumpTo and the fragment finishes, and
 * schema urls leave the WebView. The page reaches native code through bridge methods, "MyApp:"
 * prompt() messages and alert(). Answers return as javascript: calls such as followResult,
 * appAuthCallback and appShareCallback, partly driven by EventBus events registered in onResume
 * and removed in onDestroyView.
 */
package com.bralefen.dispatch

import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.GeolocationPermissions
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.rallavel.lib.asocial.auth.AuthListener
import com.rallavel.lib.asocial.auth.AuthManager
import com.rallavel.lib.asocial.utils.NetUtil
import com.engine.logfile.LogManager
import com.engine.utils.JSONUtils
import com.google.gson.reflect.TypeToken
import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.base.BaseFragment
import com.bralefen.blacklist.BlackManager
import com.bralefen.districtrank.util.DistrictRankUtil
import com.bralefen.districtrank.view.DistrictHostInfoView
import com.bralefen.districtrank.view.LiveHostRankView
import com.bralefen.env.AppEnvLite
import com.bralefen.h5plugin.bridge.CommonJsCall
import com.bralefen.h5plugin.bridge.DefaultJSCall
import com.bralefen.imagepicker.gallery.GalleryActivity
import com.bralefen.main.exploretag.hot.active.FollowDialogManager
import com.bralefen.manager.EventBusManager
import com.bralefen.manager.PreferenceManager
import com.bralefen.user.ActivityModifyNickName
import com.bralefen.me.realname.UnApplyRealNameActivity
import com.bralefen.me.realname.ZhimaVerificationInputActivity
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpUtils
import com.bralefen.payment.MallPayManager
import com.bralefen.payment.bean.ChargeResult
import com.bralefen.share.SharePopupMenu
import com.bralefen.statistics.EventAgentWrapper
import com.bralefen.user.CookieUtils
import com.bralefen.user.UserHttpManager
import com.bralefen.user.UserUtilsLite
import com.bralefen.user.bean.UserBean
import com.bralefen.user.net.UserNetHelper
import com.bralefen.utils.ActivityJumpUtils
import com.bralefen.utils.BitmapUtilsLite
import com.bralefen.utils.FileUtilsLite
import com.bralefen.utils.JobWorker
import com.bralefen.utils.JumpUtils.H5Inner
import com.bralefen.utils.LivingLog
import com.bralefen.utils.StringUtils
import com.bralefen.utils.ToastUtils
import com.bralefen.utils.Utils
import com.bralefen.utils.ViewUtils
import com.bralefen.views.TopBarView
import com.bralefen.views.common.ViewError
import com.bralefen.views.common.ViewLoading
import com.bralefen.webview.CommonWebView
import com.bralefen.webview.SonicHelper
import com.bralefen.webview.SonicWebView
import com.bralefen.webview.bridge.IJSBridgeMethod
import com.huajiaostates.WSUtil

import java.io.File
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.HashMap
import java.util.regex.Pattern

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import org.json.JSONStringer

/**
 * h5 多功能fragment，参数通过 arguments 传入
 */
class H5InnerFragment : BaseFragment(), CommonJsCall.CommonJsCallListener {
    /**
     * Outermost layout of the inflated view; applyBackground sets its background, and it briefly
     * holds the rank card built in showAreaRankView.
     */
    private var rootContainer: ViewGroup? = null
    private var topBar: TopBarView? = null
    /**
     * Separate close control that stays visible when the top bar is hidden, unless forceHideTopbar
     * is set; its click runs the same onBackPressed logic as the top bar's back text.
     */
    private var closeButton: ImageView? = null
    /**
     * Built from the url in onViewCreated and released in onDestroy; it handles loading and
     * history (goBack). When buildSonic returns null, no WebView is created and nothing is loaded.
     */
    private var sonicWebView: SonicWebView? = null
    /**
     * The WebView produced by sonicWebView; JS callbacks, reloads and current-url checks go
     * through it, so each use is null-checked for the time before onViewCreated and for the case
     * where no sonic instance was built.
     */
    var webView: CommonWebView? = null
        private set

    private var loadingView: ViewLoading? = null
    private var errorView: ViewError? = null
    private var sharePopupMenu: SharePopupMenu? = null//分享组件
    private var mallPayManager: MallPayManager? = null//支付
    /**
     * Set by the zhima prompt command before the verification activity starts; onActivityResult
     * reads it back for request code 101.
     */
    private var zhimaUrl: String? = null//芝麻认证成功后要打开的地址

    /**
     * Pending answer for the page's file chooser from onShowFileChooser; onActivityResult
     * completes it for request code 1 with the chosen image's Uri or null, then clears it, so each
     * callback is answered at most once.
     */
    var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Maps a page url, as reported by webView.url when the page sent forceFinish, to a path;
     * isBackFinish ends the screen on back when the current url has an entry and contains that
     * path.
     */
    private val forceFinishPaths = HashMap<String, String>()
    /**
     * Title cache keyed by page url and filled in onReceivedTitle; onPageStarted shows a cached
     * title early, and onBackPressed restores and removes it after stepping back.
     */
    private val titles = HashMap<String, String>()

    private var visibilityManager: WebViewVisibilityManager? = null
    private var paramsManager: H5ParamsManager? = null

    /**
     * Single-Uri callback from the older openFileChooser entry; onActivityResult answers it before
     * filePathCallback when both are set.
     */
    var uploadMessage: ValueCallback<Uri>? = null

    /**
     * 微信登陆组件
     */
    private var authManager: AuthManager? = null

    /**
     * Comes from the hideTopbar argument, or is set when the url carries notitle=true (case
     * ignored); it hides the top bar in onViewCreated and again on the PageLoaded prompt.
     */
    private var hideTopbar: Boolean = false
    private var listener: Listener? = null
    /**
     * When true, any CloseActivityEvent finishes the fragment without asking the event's
     * shouldClose().
     */
    private var handleCloseEvent = false
    /**
     * Selects the dialog-style background in applyBackground, which also hides the top bar.
     */
    private var supportDialog = false
    private var forceHideTopbar = false
    /**
     * Current page url. onCreate trims it and adds the network parameter, and
     * shouldOverrideUrlLoading replaces it with each trusted http(s) target. Cookie sync, reloads
     * and the default share link all read it.
     */
    var url = ""
    private var image = ""
    private var rightUrl = ""
    private var rightText = ""
    /**
     * Also passed to setTitleAndAction as its isReferer flag for the right button's jump.
     */
    private var share = true  //默认分享
    private var title = ""
    /**
     * When true, onBackPressed reports to the listener instead of keeping the user inside the
     * WebView history (see the order of checks there).
     */
    private var backFinish = true
    /**
     * Passed along with every cookie sync to CookieUtils.syncCookiesForUrl.
     */
    private var h5Token = ""
    /**
     * Colour string for Color.parseColor, such as "#FF0000"; empty or unparsable values fall back
     * to R.color.wz.
     */
    private var rightTextColor = ""
    /**
     * The share fields start from the url's query parameters in onCreate; the share button fills
     * empty ones with defaults and keeps them for later clicks.
     */
    private var shareTitle = ""
    private var shareContent = ""
    private var shareImage = ""
    private var shareLinkUrl = ""
    private var shareTo = ""
    private var sharePage = ""
    /**
     * Query parameter fromWhere; the value "noble" makes the page's own title win over the title
     * argument in onReceivedTitle.
     */
    private var fromWhere = ""
    /**
     * Query parameter transparent (default false); it selects the a6g backgrounds in
     * applyBackground.
     */
    private var transparent = false
    /**
     * Mini-program name and path from the url, passed to SharePopupMenu when the share button is
     * used.
     */
    private var wxUname = ""
    private var wxPath = ""


    /**
     * Callbacks to the host that owns this fragment; the fragment has no call that closes itself
     * and only asks through onFinish or onBackFinish.
     */
    interface Listener {
        /**
         * 页面需要关闭
         */
        fun onFinish()
        /**
         * 点击关闭或返回
         * @param backFinish true 当前页面命中强制退出路径
         */
        fun onBackFinish(backFinish: Boolean)
    }

    /**
     * Filled from PreferenceManager's WebView schema config in parseWebViewBlackWhiteSchemaList;
     * while null or empty, the check that uses it matches nothing.
     */
    private var blackList: List<String>? = null
    private var whiteList: List<String>? = null
    private var schemaList: List<String>? = null


    /**
     * Main-thread handler for the deferred rank capture; onDestroy removes all its pending
     * messages.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    fun setListener(listener: Listener?) {
        this.listener = listener
    }


    /**
     * Receives this fragment as its CommonJsCallListener, so the bridge methods it registers
     * answer through callBackJS.
     */
    private val commonJsCall = CommonJsCall(this)

    /**
     * Dispatches on request code. 101 is the zhima verification started by startZhimaVerification,
     * 1 is the gallery opened by the file chooser callbacks, and 2 is the nickname editor from the
     * modifyUser prompt. Any exception is printed and dropped.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        try {
            // Only a RESULT_OK verification opens zhimaUrl, as a new page, and finishes this one.
            if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
                if (!TextUtils.isEmpty(zhimaUrl)) {
                    openNativeJump(
                        zhimaUrl
                            ?: "", isReferer = false, isFinish = true
                    )
                }
            } else if (requestCode == 1) {
                // The result code is not checked here; the gallery's bundle "pics" with its
                // Serializable list "pics_array" decides. Only the first entry is used, and only
                // if it is a non-empty String path. Without data, whichever callback is pending
                // receives null, which tells the WebView that nothing was chosen.
                if (data != null) {
                    var filePath = ""
                    val b = data.getBundleExtra("pics")
                    if (b != null) {
                        val list = b.getSerializable("pics_array")
                        if (list != null) {
                            val arrayList = list as ArrayList<*>
                            if (arrayList.isNotEmpty()) {
                                val f = arrayList[0]
                                if (f is String) {
                                    filePath = f
                                }
                                if (!TextUtils.isEmpty(filePath)) {
                                    // The file path is turned into a content Uri through
                                    // Utils.getUriForFile before the page receives it.
                                    val imgUri = Utils.getUriForFile(context, File(filePath))
                                    if (this.uploadMessage != null) {
                                        uploadMessage?.onReceiveValue(imgUri)
                                        uploadMessage = null
                                    } else if (this.filePathCallback != null) {
                                        val imgUris = arrayOf(imgUri)
                                        filePathCallback?.onReceiveValue(imgUris)
                                        filePathCallback = null
                                    }
                                }
                            }
                        }
                    }
                } else if (this.uploadMessage != null) {
                    uploadMessage?.onReceiveValue(null)
                    uploadMessage = null
                } else if (this.filePathCallback != null) {
                    filePathCallback?.onReceiveValue(null)
                    filePathCallback = null
                }
            } else if (requestCode == 2) {
                // After the nickname editor returns, with any result code, the page is reloaded.
                webView?.reload()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Reads the arguments written by create(); the string reads with defaults keep every String
     * field non-null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            url = it.getString("URL", "")
            image = it.getString("image", "")
            rightUrl = it.getString("rightUrl", "")
            rightText = it.getString("rightText", "")
            share = it.getBoolean("share")
            title = it.getString("title", "")
            backFinish = it.getBoolean("backFinish")
            it.getInt("from")
            hideTopbar = it.getBoolean("hideTopbar")
            h5Token = it.getString("h5token", "")
            handleCloseEvent = it.getBoolean("handle_close_event")
            rightTextColor = it.getString("rightTextColor", "")
            supportDialog = it.getBoolean("support_dialog")
            forceHideTopbar = it.getBoolean("force_hide_topbar")
        }
        // Share and display options can also come from the url's own query. For example,
        // ...?shareTitle=Hi&notitle=TRUE sets shareTitle to "Hi" and hides the top bar. These are
        // read before the network parameter is appended.
        if (!TextUtils.isEmpty(url)) {
            url = url.trim()
            val uri = Uri.parse(url)
            shareTitle = uri.getQueryParameter("shareTitle") ?: ""
            shareContent = uri.getQueryParameter("shareContent") ?: ""
            shareImage = uri.getQueryParameter("shareImage") ?: ""
            shareLinkUrl = uri.getQueryParameter("shareLinkurl") ?: ""
            shareTo = uri.getQueryParameter("shareTo") ?: ""
            sharePage = uri.getQueryParameter("sharePage") ?: ""
            fromWhere = uri.getQueryParameter("fromWhere") ?: ""
            wxUname = uri.getQueryParameter("wxUname") ?: ""
            wxPath = uri.getQueryParameter("wxPath") ?: ""
            transparent = uri.getBooleanQueryParameter("transparent", false)
            if (!hideTopbar) {
                hideTopbar = "true".equals(uri.getQueryParameter("notitle"), true)
            }
        }
        // An empty url cannot be shown, so a toast appears and the host is asked to finish; the
        // view lifecycle still runs, but openUrl ignores an empty url.
        if (TextUtils.isEmpty(url)) {
            ToastUtils.showToast(activity, StringUtils.getString(R.string.cf1))
            notifyFinish()
        } else {
            // The lists are parsed here, before onViewCreated, because openUrl and
            // shouldOverrideUrlLoading need them for every trust decision.
            url = appendNetworkParam(url)
            parseWebViewBlackWhiteSchemaList()
        }

    }

    /**
     * Answers a bridge call by handing the callback id and result to the WebView; without a
     * WebView or a callback id, the call is only written to the log, noting which one was missing.
     */
    override fun callBackJS(callback: String?, result: JSONObject?) {
        if (webView != null && !TextUtils.isEmpty(callback)) {
            webView!!.callbackJS(callback!!, result)
        } else {
            LogManager.getInstance().writeLog("H5InnerFragment", "callBackJS", 1476, "BaseFragment", buildString {
                append(" call back js  webview is null:")
                append(webView == null)
                append(" call back is null")
                append(TextUtils.isEmpty(callback))
            })
        }
    }

    override fun receiverJS(method: String?, callback: String?, params: JSONObject?) {
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.pv, container, false)
    }

    /**
     * Releases the pay manager and the sonic instance, and drops pending mainHandler posts so that
     * a queued rank capture does not run after destruction.
     */
    override fun onDestroy() {
        mallPayManager?.destroy()
        mallPayManager = null
        sonicWebView?.onDestroy()
        sonicWebView = null
        mainHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /**
     * Unregisters from the subscribe bus that onResume registers on; the isRegistered check makes
     * a repeated call do nothing.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (EventBusManager.getInstance().getSubscribeBus().isRegistered(this)) {
            EventBusManager.getInstance().getSubscribeBus().unregister(this)
        }
    }


    /**
     * Maps user events to page callbacks. Type 3 reports a follow result (followType 0) and type 4
     * an unfollow result (followType 1), sending "success" instead of errmsg when errno is 0.
     * Types 1 and 15 load the url again, and all other types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(baseEvent: UserBean) {
        if (isFragmentInvalid()) {
            return
        }
        when (baseEvent.type) {
            3 -> {
                if (baseEvent.errno != 0) {
                    sendFollowResult(
                        baseEvent.errno,
                        baseEvent.errmsg,
                        baseEvent.mUserId,
                        0
                    )
                } else {
                    sendFollowResult(
                        baseEvent.errno,
                        "success",
                        baseEvent.mUserId,
                        0
                    )
                }
            }
            4 -> {
                if (baseEvent.errno != 0) {
                    sendFollowResult(
                        baseEvent.errno,
                        baseEvent.errmsg,
                        baseEvent.mUserId,
                        1
                    )
                } else {
                    sendFollowResult(
                        baseEvent.errno,
                        "success",
                        baseEvent.mUserId,
                        1
                    )
                }
            }
            1, 15 -> {
                // openUrl syncs cookies and runs the trust check again before loading; reload then
                // loads the current page once more.
                openUrl(url)
                webView?.reload()
            }
        }
    }

    /**
     * Tells the page it is hidden through the visibility manager, the counterpart of the "visible"
     * call in onResume.
     */
    override fun onPause() {
        super.onPause()
        val cookieManager = CookieManager.getInstance()
        cookieManager?.getCookie(".app.example/")
        visibilityManager?.notifyVisibility("hidden")
    }

    /**
     * Registers on each resume when needed, because onDestroyView unregisters; cookies for the
     * current url are synced every time.
     */
    override fun onResume() {
        super.onResume()
        if (!EventBusManager.getInstance().getSubscribeBus().isRegistered(this)) {
            EventBusManager.getInstance().getSubscribeBus().register(this)
        }
        syncCookies(url)
        visibilityManager?.notifyVisibility("visible")
    }

    /**
     * Builds the screen in a fixed order: look up the views, configure the top bar and share
     * button, sync cookies, build and configure the WebView, and only then load the first url.
     * applyBackground and the pay, visibility and params managers need the WebView, so they follow
     * buildWebView.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rootContainer = view.findViewById(R.id.anh)
        containerLayout = view.findViewById(R.id.ang)
        topBar = view.findViewById(R.id.cv)
        errorView = view.findViewById(R.id.du)
        closeButton = view.findViewById(R.id.gj)
        loadingView = view.findViewById(R.id.dv)
        closeButton?.setOnClickListener { onBackPressed() }
        topBar?.setBackgroundResource(R.color.yn)
        // The top bar's text view with id cwx acts as a second back control, next to the close
        // button.
        topBar?.findViewById<TextView>(R.id.cwx)?.setOnClickListener { onBackPressed() }
        topBar?.titleView?.text = title
        topBar?.rightButton?.setVisibility(View.VISIBLE)
        if (TextUtils.isEmpty(rightTextColor)) {
            topBar?.rightButton?.setTextColor(resources.getColor(R.color.wz))
        } else {
            try {
                val color = Color.parseColor(rightTextColor)
                topBar?.rightButton?.setTextColor(color)
            } catch (e: Exception) {
                topBar?.rightButton?.setTextColor(resources.getColor(R.color.wz))
            }
        }
        // With the top bar hidden, the floating close button is the only close control, unless
        // forceHideTopbar hides it too.
        if (hideTopbar) {
            topBar?.visibility = View.GONE
            closeButton?.visibility = if (forceHideTopbar) View.GONE else View.VISIBLE
        }
        // setTitleAndAction later replaces the click listener set here when rightText and rightUrl
        // are both given, since a view keeps only its last click listener.
        if (share) {
            topBar?.rightButton?.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.um,
                0,
                0,
                0
            )
            topBar?.rightButton?.setOnClickListener {
                // Empty share fields get defaults on the first click and keep them afterwards. The
                // title comes from the top bar or the app name, and the content equals the title.
                // The image is the url's shareImage, then the image argument, then a JPEG written
                // from R.drawable.aak. The link defaults to url and the target to "all".
                if (TextUtils.isEmpty(shareTitle)) {
                    shareTitle = if (topBar != null && topBar!!.titleView != null) java.lang.String.valueOf(
                        topBar!!.titleView!!.text
                    ) else StringUtils.getString(R.string.app_name)
                }
                if (TextUtils.isEmpty(shareContent)) {
                    shareContent = shareTitle
                }
                if (TextUtils.isEmpty(shareImage)) {
                    if (TextUtils.isEmpty(image)) {
                        val file = File(FileUtilsLite.getTempDir(), "h5_share.jpg")
                        val bitmap = BitmapFactory.decodeResource(
                            resources,
                            R.drawable.aak
                        )
                        BitmapUtilsLite.writeBitmapJpeg(bitmap, file)
                        if (file != null && file.exists()) {
                            shareImage = file.absolutePath
                        }
                    } else {
                        shareImage = image
                    }
                }
                if (TextUtils.isEmpty(shareLinkUrl)) {
                    shareLinkUrl = url
                }
                shareLinkUrl?.trim { it <= ' ' }
                if (TextUtils.isEmpty(shareTo)) {
                    shareTo = "all"
                }
                performShare(
                    "",
                    shareLinkUrl,
                    shareTitle,
                    shareContent,
                    shareImage,
                    shareTo,
                    sharePage,
                    wxUname,
                    wxPath,
                    0
                )
            }
        }
        // Cookies for url are synced before the WebView is built and the first load starts.
        syncCookies(url)
        val webContainer: RelativeLayout = view.findViewById(R.id.db3)
        // buildSonic may return null; everything in the following block depends on a non-null
        // sonic instance.
        sonicWebView = SonicHelper.getInstance(context).setUserAgent(HttpUtils.getUserAgent())
            .buildSonic(url)
        if (sonicWebView != null) {
            sonicWebView?.setUserAgent(HttpUtils.getUserAgent())
                ?.setJSBridgeMethod(createBridgeMethods())
                ?.setJSBridgeDefaultJSCall(DefaultJSCall("H5Inner"))
                ?.setDefaultTitle(StringUtils.getString(R.string.dh))
            webView = sonicWebView?.buildWebView(context)
            ViewUtils.setupWebView(webView)
            // Needs webView, so it runs after buildWebView; its argument is the supportDialog
            // value read in onCreate.
            applyBackground(supportDialog)
            webContainer.addView(webView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
            sonicWebView?.setSonicWebChromeClient(sonicWebChromeClient)
            // The pay, visibility and parameter managers all wrap this webView and serve the
            // bridge methods payMethod, visibilityMethod and parametersMethod.
            mallPayManager = MallPayManager(activity, MallPayManager.FROM.H5, webView)
            visibilityManager = WebViewVisibilityManager(webView)
            paramsManager = H5ParamsManager(webView)
            sonicWebView?.setSonicClient(object : SonicWebView.SonicClient {
                override fun onPageFinished(sonic: SonicWebView?, view: WebView?, url: String?) {
                    LivingLog.d("BaseFragment", "onPageFinished ")
                    loadingView?.visibility = View.GONE
                }

                // Routes every navigation. Schema URLs leave through an ACTION_VIEW intent, and
                // trusted http(s) stays in this WebView. Untrusted http(s) goes to the browser
                // (H5Inner.jumpTo) and closes this one; anything else is refused.
                override fun shouldOverrideUrlLoading(sonic: SonicWebView?, view: WebView?, url: String?): Boolean {
                    LivingLog.d("BaseFragment", "shouldOverrideUrlLoading url = $url")
                    // An empty url is consumed without loading anything.
                    if (TextUtils.isEmpty(url)) {
                        return true
                    }
                    // Schema urls are opened by whatever activity handles ACTION_VIEW. When none
                    // exists, the exception is printed. Either way the WebView does not load the
                    // url and this fragment stays open, unlike in openUrl.
                    if (isSchemaUrl(url!!)) {
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.data = Uri.parse(url)
                        try {
                            startActivity(intent)
                        } catch (e: ActivityNotFoundException) {
                            e.printStackTrace()
                        }
                        return true
                    }
                    // The network type is added as the network parameter before the scheme and
                    // trust checks, so those checks see the extended url.
                    val map = HashMap<String, String>()
                    val networkType = WSUtil.getNetWorkType(context)//网络状态
                    map["network"] = networkType
                    val newUrl: String = H5Inner.urlAppendParms(url, map)
                    if (newUrl.startsWith("https://") || newUrl.startsWith("http://")) {
                        // Returning false lets the WebView load the url it was given. newUrl, with
                        // the network parameter, is only stored in the fragment's url, which later
                        // cookie syncs, reloads and shares read.
                        return if (isTrustedHost(newUrl)) {
                            this@H5InnerFragment.url = newUrl
                            false
                        } else {
                            H5Inner.jumpTo(AppEnvLite.getContext(), newUrl)
                            notifyFinish()
                            true
                        }
                    }

                    // mailto: links are dropped silently; every other scheme shows a toast and is
                    // reported together with the current page url.
                    if (!newUrl.startsWith("mailto:")) {
                        ToastUtils.showToast(context, StringUtils.getString(R.string.cf4))
                        UserHttpManager.reportUnknownUrl(this@H5InnerFragment.url, newUrl)
                    }
                    return true
                }

                // Shows the loading view and hides any earlier error. If this url was already
                // titled in this fragment, its cached title is shown.
                override fun onPageStarted(sonic: SonicWebView?, view: WebView?, url: String?, favicon: Bitmap?) {
                    loadingView?.visibility = View.VISIBLE
                    errorView?.visibility = View.GONE
                    val cache: String? = url?.let { titles[it] }
                    if (!TextUtils.isEmpty(cache)) {
                        topBar?.titleView?.text = cache
                    }
                }

                override fun onReceivedError(sonic: SonicWebView, failedView: WebView, errorCode: Int, description: String, failingUrl: String) {
                    LivingLog.d("BaseFragment", "onReceivedError code=$errorCode,desc=$description")
                    // Codes -2, -6 and -8 are WebViewClient's ERROR_HOST_LOOKUP, ERROR_CONNECT and
                    // ERROR_TIMEOUT; these show the error view with a retry that reloads. Any
                    // other error opens the fragment's url in an external ACTION_VIEW activity
                    // instead.
                    if (errorCode == -2 || errorCode == -6 || errorCode == -8) {
                        ToastUtils.showToast(activity, StringUtils.getString(R.string.dn))
                        errorView?.visibility = View.VISIBLE
                        errorView?.retryView?.setOnClickListener {
                            topBar?.titleView?.visibility = View.VISIBLE
                            webView?.reload()
                        }
                    } else {
                        val uri = Uri.parse(this@H5InnerFragment.url)
                        val intent = Intent(Intent.ACTION_VIEW, uri)
                        startActivity(intent)
                        ToastUtils.showToast(activity, StringUtils.getString(R.string.dm))
                    }
                    loadingView?.visibility = View.GONE
                    // The top bar is made visible on every error, even when hideTopbar had hidden
                    // it.
                    topBar?.let {
                        LivingLog.d("BaseFragment", "reshow topbar")
                        it.visibility = View.VISIBLE
                    }
                    webView?.onReceivedError()
                }
            })
            // share is passed as isReferer for the right button's jump.
            setTitleAndAction(rightText, rightUrl, share)
            // First load, made through the same trust rules as later reloads.
            openUrl(url)
        }
    }

    /**
     * Chrome callbacks for the page. alert() shows a native dialog, prompt() carries the "MyApp:"
     * command channel and file chooser requests open the gallery. Geolocation and permission
     * requests are not answered.
     */
    private val sonicWebChromeClient = object : SonicWebView.SonicWebChromeClient {
        override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {
            // When the fragment is no longer valid, the alert is cancelled and no dialog is shown.
            if (isFragmentInvalid()) {
                result.cancel()
                return true
            }
            val d = AlertDialog.Builder(activity)
            d.setTitle(StringUtils.getString(R.string.dk)).setMessage(message)
                .setPositiveButton(StringUtils.getString(R.string.lz), null)
            d.setCancelable(false)
            d.setIcon(R.drawable.aak)
            d.create().show()
            // confirm() is called right after show(), so the page's alert() returns at once
            // instead of waiting for the dialog's button.
            result.confirm()
            return true
        }

        // Parses prompt messages made of "MyApp:" followed by JSON with a func name and an
        // optional args array. For example, MyApp:{"func":"follow","args":["123",0]} calls
        // followUser("123", 0). Unknown funcs, missing args, short arrays and malformed JSON do
        // nothing, and the prompt is cancelled in every case.
        override fun onJsPrompt(view: WebView, url: String, message: String, defaultValue: String,
            result: JsPromptResult): Boolean {
            if (message.startsWith("MyApp:") && !TextUtils.isEmpty(message)) {
                // The prefix is six characters long, so the JSON starts at index 6; a bare prefix
                // leaves an empty payload, which is skipped.
                val message1 = if (message.length > 6) message.substring(6, message.length) else ""
                if (!TextUtils.isEmpty(message1)) {
                    try {
                        val arg1 = JSONObject(message1)
                        if (!arg1.isNull("func")) {
                            val methodName = arg1.getString("func")
                            if (!TextUtils.isEmpty(methodName) && methodName == "callShare") {
                                if (!arg1.isNull("args")) {
                                    val argArray = arg1.getJSONArray("args")
                                    // callShare needs five args. When the first is "areaRank",
                                    // args 1 to 4 are avatar, nickname, exp and text for the rank
                                    // card. Otherwise they are relateId, url, title, desc and
                                    // image, with optional 5 to 7 for mini-program name, path and
                                    // type, and the share targets "all".
                                    if (argArray != null && argArray.length() >= 5) {
                                        val relateId = argArray.getString(0)
                                        if (!TextUtils.isEmpty(relateId) && TextUtils.equals("areaRank", relateId)) {
                                            showAreaRankView(
                                                argArray.getString(0),
                                                argArray.getString(1),
                                                argArray.getString(2),
                                                argArray.getString(3),
                                                argArray.getString(4)
                                            )
                                        } else {
                                            val wxUname = argArray.optString(5)
                                            val wxPath = argArray.optString(6)
                                            val wxType = argArray.optInt(7)
                                            performShare(
                                                argArray.getString(0),
                                                argArray.getString(1),
                                                argArray.getString(2),
                                                argArray.getString(3),
                                                argArray.getString(4),
                                                "all", sharePage, wxUname, wxPath, wxType
                                            )
                                        }
                                    }
                                }
                            } else if (!TextUtils.isEmpty(methodName) && methodName == "callShareTo") {
                                if (!arg1.isNull("args")) {
                                    val argArray = arg1.getJSONArray("args")
                                    // callShareTo needs six args, the sixth being the share
                                    // target; optional args 6 to 8 are mini-program name, path and
                                    // type, and sharePage comes from the url.
                                    if (argArray != null && argArray.length() >= 6) {
                                        val wxUname = argArray.optString(6)
                                        val wxPath = argArray.optString(7)
                                        val wxType = argArray.optInt(8)
                                        performShare(
                                            argArray.getString(0),
                                            argArray.getString(1),
                                            argArray.getString(2),
                                            argArray.getString(3),
                                            argArray.getString(4),
                                            argArray.getString(5),
                                            sharePage, wxUname, wxPath, wxType
                                        )
                                    }
                                }
                            } else if (!TextUtils.isEmpty(methodName) && methodName == "follow") {
                                if (!arg1.isNull("args")) {
                                    val argArray = arg1.getJSONArray("args")
                                    if (argArray != null && argArray.length() >= 2) {
                                        // The second arg is 0 to follow and any other value to
                                        // unfollow; getInt throws on a non-number, and the outer
                                        // catch swallows that.
                                        followUser(argArray.getString(0), argArray.getInt(1))
                                    }
                                }
                            } else if (!TextUtils.isEmpty(methodName) && methodName == "login") {
                                jumpLogin()
                            } else if (!TextUtils.isEmpty(methodName) && methodName == "zhima") {
                                if (!arg1.isNull("args")) {
                                    val argArray = arg1.getJSONArray("args")
                                    if (argArray != null && argArray.length() >= 1) {
                                        // The url to open after a successful verification is kept
                                        // for onActivityResult.
                                        zhimaUrl = argArray.getString(0)
                                        startZhimaVerification()
                                    }
                                }
                            } else if (!TextUtils.isEmpty(methodName) && methodName == "forceFinish") {
                                if (!arg1.isNull("args")) {
                                    val argArray = arg1.getJSONArray("args")
                                    if (argArray != null && argArray.length() >= 1) {
                                        val path = argArray.getString(0)
                                        // The path is stored under the url currently shown in the
                                        // WebView, so it applies only while that exact url is
                                        // current.
                                        if (webView != null && !TextUtils.isEmpty(webView?.url)) {
                                            val url1 = webView?.url ?: ""
                                            if (!TextUtils.isEmpty(url1)) {
                                                forceFinishPaths[url1] = path
                                            }
                                        }
                                    }
                                }
                            } else if (!TextUtils.isEmpty(methodName) && methodName == "reloadUrl") {
                                if (!arg1.isNull("args")) {
                                    val argArray = arg1.getJSONArray("args")
                                    if (argArray != null && argArray.length() >= 1) {
                                        val reloadUrl = argArray.getString(0)
                                        LivingLog.e("jdoe", "reloadUrl=$reloadUrl")
                                        // reloadUrl opens its argument as a new H5Inner page and
                                        // finishes this one, rather than reloading in place.
                                        openNativeJump(reloadUrl, false, true)
                                    }
                                }
                            } else if (!TextUtils.isEmpty(methodName) && methodName == "showMyIncome") {
                                // Points the right button at the current user's income record
                                // page; its jump passes isReferer false.
                                val title = StringUtils.getString(R.string.dl)
                                val content = StringUtils.getTixianRecordUrl(UserUtilsLite.getUserId())
                                setTitleAndAction(title, content, false)
                                topBar?.let {
                                    val actionView = it.rightButton
                                    actionView?.visibility = View.VISIBLE
                                }
                            } else if (!TextUtils.isEmpty(methodName) && methodName == "PageLoaded") {
                                LivingLog.e("GNM673", "ActivityH5Inner PageLoaded")
                                // Unlike onViewCreated, this hides the close button as well
                                // whenever hideTopbar is set.
                                if (topBar != null && hideTopbar) {
                                    topBar?.visibility = View.GONE
                                }
                                if (closeButton != null && hideTopbar) {
                                    closeButton?.visibility = View.GONE
                                }

                            } else if (!TextUtils.isEmpty(methodName) && methodName == "activeFollow") {
                                if (!arg1.isNull("args")) {
                                    val argArray = arg1.getJSONArray("args")
                                    if (argArray != null && argArray.length() >= 1) {
                                        val userId = argArray.getString(0)
                                        if (!TextUtils.isEmpty(userId)) {
                                            // Shows the follow dialog and posts a UserBean of type
                                            // 48 carrying the user id on the main bus;
                                            // activeFollowCancel posts type 49 without any dialog.
                                            FollowDialogManager.getInstance().showFollowDialog(activity, 1, userId)
                                            val baseEvent = UserBean(48)
                                            baseEvent.mUserId = userId
                                            EventBusManager.getInstance().getMainBus().post(baseEvent)
                                        }
                                    }
                                }
                            } else if (!TextUtils.isEmpty(methodName) && methodName == "auth") {
                                if (!arg1.isNull("args")) {
                                    val argArray = arg1.getJSONArray("args")
                                    if (argArray != null && argArray.length() >= 1) {
                                        val channel = argArray.getString(0)
                                        // Only the "wx" channel is acted on; the result comes back
                                        // later through LRAuthListener and appAuthCallback.
                                        if (TextUtils.equals("wx", channel)) {
                                            startWeixinAuth()
                                        }
                                    }
                                }
                            } else if (!TextUtils.isEmpty(methodName) && methodName == "activeFollowCancel") {
                                if (!arg1.isNull("args")) {
                                    val argArray = arg1.getJSONArray("args")
                                    if (argArray != null && argArray.length() >= 1) {
                                        val userId = argArray.getString(0)
                                        if (!TextUtils.isEmpty(userId)) {
                                            val baseEvent = UserBean(49)
                                            baseEvent.mUserId = userId
                                            EventBusManager.getInstance().getMainBus().post(baseEvent)
                                        }
                                    }
                                }
                            } else if (!TextUtils.isEmpty(methodName) && methodName == "modifyUser") {
                                val intent = Intent(activity, ActivityModifyNickName::class.java)
                                // Request code 2 makes onActivityResult reload the page when the
                                // editor returns.
                                startActivityForResult(intent, 2)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            // The page's prompt() gets null back instead of waiting for an answer.
            result.cancel()
            return true
        }

        override fun onGeolocationPermissionsShowPrompt(origin: String, callback: GeolocationPermissions.Callback) {
            // 不处理定位权限请求
        }

        // A page's window.close() is handled like the close control, so it may only step back in
        // history.
        override fun onCloseWindow(window: WebView) {
            LivingLog.d("BaseFragment", "onCloseWindow")
            onBackPressed()
        }

        // Caches every title by page url. With fromWhere "noble", the page's title is shown and
        // the title argument is the fallback; otherwise the title argument wins and the page's
        // title is the fallback.
        override fun onReceivedTitle(view: WebView, title: String) {
            LivingLog.d("BaseFragment", "onReceivedTitle: title=$title")
            titles[view.url] = title
            if (TextUtils.equals(fromWhere, "noble")) {
                if (!TextUtils.isEmpty(title)) {
                    topBar?.titleView?.text = title
                } else {
                    topBar?.titleView?.text = this@H5InnerFragment.title
                }
            } else {
                if (!TextUtils.isEmpty(this@H5InnerFragment.title)) {
                    topBar?.titleView?.text = this@H5InnerFragment.title
                } else {
                    topBar?.titleView?.text = title
                }
            }
        }

        // Older single-file chooser entry; the gallery answer arrives in onActivityResult with
        // request code 1.
        override fun openFileChooser(uploadMsg: ValueCallback<Uri>) {
            uploadMessage = uploadMsg
            val intent = Intent(activity, GalleryActivity::class.java)
            startActivityForResult(intent, 1)
        }

        override fun onShowFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri>>,
            fileChooserParams: WebChromeClient.FileChooserParams): Boolean {
            // A still-pending callback is answered with null first, because the new request
            // replaces it and only one is kept.
            if (this@H5InnerFragment.filePathCallback != null) {
                this@H5InnerFragment.filePathCallback!!.onReceiveValue(null)
            }
            this@H5InnerFragment.filePathCallback = filePathCallback
            val intent = Intent(activity, GalleryActivity::class.java)
            startActivityForResult(intent, 1)
            // Returning true tells the WebView that this fragment will answer filePathCallback
            // itself.
            return true
        }

        override fun onPermissionRequest(request: PermissionRequest) {}

        override fun onPermissionRequestCanceled(request: PermissionRequest) {}
    }

    /**
     * 注册 H5 可调用的桥接方法
     */
    protected fun createBridgeMethods(): HashMap<String, IJSBridgeMethod> {
        val methods = HashMap<String, IJSBridgeMethod>()
        methods["callShare"] = shareMethod
        methods["requestLogin"] = loginMethod
        methods["mallPay"] = payMethod
        methods["registerVisibilityChangeCallback"] = visibilityMethod
        methods["getParameters"] = parametersMethod
        commonJsCall.register(methods)
        (activity as? ActivityH5Inner)?.createBridgeMethods()?.let { methods.putAll(it) }
        return methods
    }

    /**
     * Bridge form of sharing with named keys: relateId, url, title, desc, imageUrl, shareTo,
     * sharePage, wxUname, wxPath and wxType. Missing keys become empty strings or 0, and an empty
     * shareTo opens the full share menu in performShare. Null args do nothing.
     */
    private val shareMethod = IJSBridgeMethod { method, callback, args ->
        if (args != null) {
            //正常的分享数据参数
            val shareId = args.optString("relateId")
            val linkUrl = args.optString("url")
            val title = args.optString("title")
            val content = args.optString("desc")
            val picUrl = args.optString("imageUrl")
            val shareTo = args.optString("shareTo")
            val sharePage = args.optString("sharePage")
            val wxUname = args.optString("wxUname")
            val wxPath = args.optString("wxPath")
            val wxType = args.optInt("wxType")
            performShare(shareId, linkUrl, title, content, picUrl, shareTo, sharePage, wxUname, wxPath, wxType)
        }
    }

    /**
     * Ignores its arguments and opens the login screen.
     */
    private val loginMethod = IJSBridgeMethod { method, callback, args -> ActivityJumpUtils.jumpLoginActivity(activity) }

    /**
     * Forwards args and the callback id to MallPayManager, which onViewCreated creates; before
     * that, or with null args, nothing happens.
     */
    private val payMethod = IJSBridgeMethod { method, callback, args ->
        if (args != null) {
            mallPayManager?.pay(args, callback)
        }
    }

    /**
     * Stores the page's callback id with the visibility manager, which onResume and onPause
     * notify.
     */
    private val visibilityMethod = IJSBridgeMethod { method, callback, args -> visibilityManager?.registerCallback(callback) }

    /**
     * Delegates to H5ParamsManager with the callback id and args.
     */
    private val parametersMethod = IJSBridgeMethod { method, callback, args -> paramsManager?.getParameters(callback, args) }

    /**
     * Monitor for the lazy creation in getAuthManager.
     */
    private val lock = Any()

    private var authListener: LRAuthListener? = context?.let { LRAuthListener(it) }

    /**
     * Inner layout that also gets the a6g background when transparent is set; onViewCreated
     * assigns it.
     */
    private var containerLayout: LinearLayout? = null

    /**
     * Starts Weixin auth with the fragment's listener; if no context is available, the listener
     * stays null and null is passed to auth.
     */
    private fun startWeixinAuth() {
        // 构造时还拿不到 context，需要在这里创建回调
        if (authListener == null) {
            authListener = context?.let { LRAuthListener(it) }
        }
        getAuthManager()?.auth(AuthManager.AuthChannel.WEIXIN, authListener)
    }

    /**
     * Every finishing path goes through here: a ChargeResult is posted on the main bus before the
     * listener's onFinish, and without a listener only the event is posted.
     */
    private fun notifyFinish() {
        EventBusManager.getInstance().getMainBus().post(ChargeResult())
        if (listener != null) {
            listener!!.onFinish()
        }
    }

    /**
     * Creates the AuthManager once, on first use, repeating the null check inside the lock.
     */
    private fun getAuthManager(): AuthManager? {
        if (authManager == null) {
            synchronized(lock) {
                if (authManager == null) {
                    authManager = AuthManager(context)
                }
            }
        }
        return authManager
    }

    /**
     * When the package manager supports the zhima activity, it is started for request 101;
     * otherwise UnApplyRealNameActivity opens, and its outcome is not read back here.
     */
    private fun startZhimaVerification() {
        if (ZhimaVerificationInputActivity.isSupported(activity?.packageManager)) {
            startActivityForResult(Intent(activity, ZhimaVerificationInputActivity::class.java), 101)
        }
        else {
            UnApplyRealNameActivity.start(activity)
        }
    }

    private fun isBackFinish(): Boolean {
        var finish = false
        if (webView != null) {
            val url = webView?.url
            val path = url?.let { forceFinishPaths[it] }
            LivingLog.e("jdoe", "currentUrl=$url,path=$path")
            if (url != null && !TextUtils.isEmpty(url) && !TextUtils.isEmpty(path)) {
                finish = (path != null) && url.contains(path)
            }
        }
        LivingLog.e("jdoe", "isBackFinish=$finish")
        return finish    //默认不需要强制退出界面
    }

    /**
     * 用于各种原因未登陆需要拉起登陆
     */
    private fun jumpLogin() {
        ActivityJumpUtils.jumpLoginActivity(activity)
    }

    /**
     * Reads three string arrays, black_list, white_list and schema_list, from the stored JSON
     * config. A missing array leaves that list as it was. A parse error is swallowed and keeps any
     * arrays already read, and with no config at all the lists keep their current values.
     */
    private fun parseWebViewBlackWhiteSchemaList() {
        val str = PreferenceManager.getWebViewSchemaConfig();
        if (!TextUtils.isEmpty(str)) {
            try {
                val json = JSONObject(str)
                val jBlack = json.optJSONArray("black_list")
                if (jBlack != null) {
                    blackList = JSONUtils.fromJson(jBlack.toString(), object : TypeToken<List<String>>() {}.type)
                }
                val jWhite = json.optJSONArray("white_list")
                if (jWhite != null) {
                    whiteList = JSONUtils.fromJson(jWhite.toString(), object : TypeToken<List<String>>() {}.type)
                }
                val jSchema = json.optJSONArray("schema_list")
                if (jSchema != null) {
                    schemaList = JSONUtils.fromJson(jSchema.toString(), object : TypeToken<List<String>>() {}.type)
                }
            } catch (e: Exception) {
            }
        }
    }


    /**
     * 关闭或返回
     */
    private fun onBackPressed() {
        // 是否强制退出
        if (isBackFinish()) {
            // The listener hears the forced exit here, and the WebView history is left untouched.
            listener?.onBackFinish(isBackFinish())
            return
        }
        // goBack() is evaluated before backFinish, so it runs whenever a sonic instance exists;
        // the in-page branch needs goBack to return true and backFinish to be false. Otherwise the
        // listener is asked, with isBackFinish computed on the url that is current after any step
        // back.
        if (sonicWebView != null && sonicWebView!!.goBack() && !backFinish) {
            try {
                val url = webView?.url
                if (url != null) {
                    // The title cached for the page now shown is restored and then dropped, so
                    // each cached title is used once.
                    val cache: String? = titles[url]
                    if (!TextUtils.isEmpty(cache)) {
                        topBar?.titleView?.text = cache
                        titles.remove(url)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            listener?.onBackFinish(isBackFinish())
        }
    }

    private fun extractHost(url: String): String? {
        val uri = Uri.parse(url)
        val authority = uri.encodedAuthority ?: return null
        if (authority.contains('\\')) {
            return null
        }
        val host = uri.host
        return if (TextUtils.isEmpty(host)) null else host
    }

    /**
     * Matches the domain itself or any subdomain, ignoring one leading dot. For ".app.example",
     * the hosts app.example and m.app.example match, but otherapp.example does not, because the
     * suffix must begin with a dot. An empty domain matches nothing.
     */
    private fun isHostOrSubdomain(host: String, domain: String): Boolean {
        val bare = domain.removePrefix(".")
        if (bare.isEmpty()) {
            return false
        }
        return host == bare || host.endsWith(".$bare")
    }

    /**
     * Returns the first whitelist entry, as stored and including any leading dot, that covers the
     * url's host, or null; syncCookies passes it on to CookieUtils.
     */
    private fun matchWhiteList(url: String): String? {
        if (TextUtils.isEmpty(url)) {
            return null
        }

        val host = extractHost(url) ?: return null

        whiteList?.let { whiteList ->
            if (!whiteList.isEmpty()) {
                for (host_ in whiteList) {
                    if (isHostOrSubdomain(host, host_)) {
                        return host_
                    }
                }

                return null
            }
        }

        return null
    }

    /**
     * Decides trust in a fixed order. A blacklist hit rejects first, even for hosts listed later.
     * A whitelist hit then accepts, and after that the built-in domains accept. A null url, a url
     * without a host, or any exception gives false.
     */
    private fun isTrustedHost(url: String?): Boolean {

        url ?: return false

        try {
            val host = extractHost(url)
            host ?: return false

            if (isBlackListed(host)) {
                return false
            }

            if (isWhiteListed(host)) {
                return true
            }

            // 自有及关联域名
            if (host.endsWith(".site-one.example")
                || host.endsWith(".site-two.example")
                || host.endsWith(".search.example")
                || host.endsWith(".video.example")
                || host.endsWith(".pay.example")
                || host.endsWith(".alipay.com")
                || isHostOrSubdomain(host, "app.example")
                // the app's own pages, on the configured backend (HttpConstant.H5_HOST)
                || host == Uri.parse(HttpConstant.BACKEND).host
            ) {
                // The suffix checks need a dot before each domain, so x.alipay.com passes but
                // alipay.com itself does not. app.example passes bare or as a subdomain, and the
                // backend's host must match exactly.
                return true
            }
        } catch (e: Exception) {
        }

        return false
    }

    private fun isSchemaUrl(url: String): Boolean {
        if (TextUtils.isEmpty(url)) {
            return false
        }

        if (url.startsWith("exampleapp://")) {
            return true
        }

        schemaList?.let { schemaList ->
            for (schema in schemaList) {
                if (url.startsWith(schema)) {
                    return true
                }
            }
        } ?: return false

        return false
    }

    /**
     * Blacklist entries match as substrings of the host, so the entry "ads" matches ads.example
     * and also uploads.example; a null or empty list matches nothing.
     */
    private fun isBlackListed(host: String): Boolean {
        blackList?.let { blackList ->
            if (!blackList.isEmpty()) {
                for (host_ in blackList) {
                    if (host.contains(host_)) {
                        return true
                    }
                }

                return false
            }
        }

        return false
    }

    /**
     * Same rule as matchWhiteList, but answering only whether some entry covers the host.
     */
    private fun isWhiteListed(host: String): Boolean {
        whiteList?.let { whiteList ->
            if (whiteList.isNotEmpty()) {
                for (host_ in whiteList) {
                    if (isHostOrSubdomain(host, host_)) {
                        return true
                    }
                }

                return false
            }
        }

        return false
    }

    /**
     * Passes the url, h5Token and the matching whitelist entry, or null when none matches, to
     * CookieUtils.syncCookiesForUrl.
     */
    private fun syncCookies(url: String) {
        val whiteHost = matchWhiteList(url)
        CookieUtils.syncCookiesForUrl(activity, url, h5Token, whiteHost)
    }

    /**
     * Fetches the Weixin profile on the IO worker and forwards openid, token, nickname and head
     * image to the page. A missing headimgurl, a null response or invalid JSON throws inside
     * onComplete and is swallowed, so the page gets no appAuthCallback then. A missing nickname
     * becomes an empty string.
     */
    private fun fetchWeixinUserInfo(accessToken: String, openId: String) {
        val url = "https://api.weixin.qq.com/sns/userinfo?access_token=$accessToken&openid=$openId"
        JobWorker.submit_IO(object : JobWorker.Task<String?>() {
            override fun doInBackground(): String? {
                return NetUtil.httpGet(url)
            }

            override fun onComplete(result: String?) {
                try {
                    val json = JSONObject(result)
                    val nickName = json.optString("nickname")
                    val headImg = json.getString("headimgurl")
                    sendAuthResult(openId, accessToken, nickName, headImg)
                } catch (e: Exception) {
                }
            }
        })
    }

    /**
     * Loads url only after the trust rules pass. Schema urls and untrusted http(s) go to
     * H5Inner.jumpTo and the fragment finishes; other schemes get a toast and a report. Cookies
     * are synced first in each case, and an empty url does nothing.
     */
    private fun openUrl(url: String) {
        if (!TextUtils.isEmpty(url)) {
            syncCookies(url)
            if (isSchemaUrl(url)) {
                H5Inner.jumpTo(AppEnvLite.getContext(), url)
                notifyFinish()
                return
            }
            if (url.startsWith("https://") || url.startsWith("http://")) {
                if (isTrustedHost(url)) {
                    sonicWebView?.loadUrl(url)
                } else {
                    H5Inner.jumpTo(AppEnvLite.getContext(), url)
                    notifyFinish()
                }
            } else {
                ToastUtils.showToast(activity, StringUtils.getString(R.string.cf4))
                UserHttpManager.reportUnknownUrl(this.url, url)
            }
        }
    }

    /**
     * Adds the current network type under the key network through H5Inner.urlAppendParms, using
     * the activity as context.
     */
    private fun appendNetworkParam(url: String?): String {
        val map = HashMap<String, String>()
        val networkType = WSUtil.getNetWorkType(activity)//网络状态
        map["network"] = networkType
        return H5Inner.urlAppendParms(url, map)
    }

    /**
     * h5操作，对用户的关注
     * @param uid 要关注或者取关的用户ID
     * @param type 关注或者取消关注 0-关注 1-取消
     *
     */
    private fun followUser(uid: String?, type: Int) {
        if (TextUtils.isEmpty(uid)) {
            //未传uid则提示错误信息
            if (type == 0) {
                ToastUtils.showToast(context, StringUtils.getString(R.string.df))
            } else {
                ToastUtils.showToast(context, StringUtils.getString(R.string.de))
            }
            return
        }
        // Following a user on BlackManager's block list is refused with a toast; unfollowing is
        // still allowed.
        if (BlackManager.getInstance().isBlocked(uid) && type == 0) {
            ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.di))
            return
        }
        if (type == 0) {
            // Nothing is reported back from here; the page's followResult call is made only from
            // onEventMainThread(UserBean).
            UserNetHelper.follow(uid, null)
        } else {
            UserNetHelper.unfollow(uid)
        }
    }

    /**
     * Dialog mode hides the top bar and puts a transparent WebView over the a6g (when transparent)
     * or a96 root background. Otherwise, the WebView's transparent colour is replaced by the
     * resource set right after it, k6 or yn, and the root gets a6g or a96.
     */
    private fun applyBackground(supportDialog: Boolean) {
        if (supportDialog) {
            if (this.transparent) {
                rootContainer?.setBackgroundResource(R.drawable.a6g)
                containerLayout?.setBackgroundResource(R.drawable.a6g)
            } else {
                rootContainer?.setBackgroundResource(R.drawable.a96)
            }
            topBar?.visibility = View.GONE
            webView?.setBackgroundColor(resources.getColor(android.R.color.transparent))
        } else {
            context?.let { context ->
                webView?.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent))
            }
            if (this.transparent) {
                webView?.setBackgroundResource(R.color.k6)
                rootContainer?.setBackgroundResource(R.drawable.a6g)
                containerLayout?.setBackgroundResource(R.drawable.a6g)
            } else {
                webView?.setBackgroundResource(R.color.yn)
                rootContainer?.setBackgroundResource(R.drawable.a96)
            }
        }
    }

    /**
     * 设置右上角按钮的文字及点击跳转
     */
    private fun setTitleAndAction(title: String, updateUrl: String, isReferer: Boolean) {
        // Needs both a text and a url; otherwise the button keeps its previous text and click
        // listener, such as the share action.
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(updateUrl)) {
            topBar?.rightButton?.text = title
            if (TextUtils.isEmpty(rightTextColor)) {
                topBar?.rightButton?.setTextColor(resources.getColor(R.color.wz))
            } else {
                try {
                    topBar?.rightButton?.setTextColor(Color.parseColor(rightTextColor))
                } catch (e: Exception) {
                    topBar?.rightButton?.setTextColor(resources.getColor(R.color.wz))
                }
            }

            // The jump opens updateUrl as a separate page and keeps this one open.
            topBar?.rightButton?.setOnClickListener { v ->
                openNativeJump(
                    updateUrl,
                    isReferer = isReferer,
                    isFinish = false
                )
            }
        }
    }


    /**
     * Opens url as a new H5Inner page with the given referer flag; with isFinish set, the host is
     * then asked to close this one. An empty url does nothing.
     */
    private fun openNativeJump(url: String?, isReferer: Boolean, isFinish: Boolean) {
        if (TextUtils.isEmpty(url)) {
            return
        }
        val inner = H5Inner.newInstance(url)
        inner.setReferer(isReferer)
        inner.start()
        if (isFinish) {
            notifyFinish()
        }
    }



    /**
     * Reads the view's drawing cache, copies it with Bitmap.createBitmap, and hands the copy with
     * url to DistrictRankUtil.shareRankImage. A missing or zero-size bitmap, a false result or any
     * Throwable shows the R.string.art toast.
     */
    private fun captureAndShareRank(view: DistrictHostInfoView, url: String) {
        view.isDrawingCacheEnabled = true
        val bitmap = view.drawingCache
        if (BitmapUtilsLite.isBitmapAvailable(bitmap)) {
            if (bitmap.width > 0 && bitmap.height > 0) {
                try {
                    val bitmapC = Bitmap.createBitmap(bitmap)
                    // 截图后生成排行分享图片
                    if (!DistrictRankUtil.shareRankImage(context, url, bitmapC, null)) {
                        ToastUtils.showToast(activity, R.string.art)
                    }
                } catch (throwable: Throwable) {
                    ToastUtils.showToast(activity, R.string.art)
                }
                return
            }
        }
        ToastUtils.showToast(activity, R.string.art)
    }
    /**
     * Builds a DistrictHostInfoView with nickname, exp and text and adds it to rootContainer below
     * the configured top margin. The capture is posted to the main handler so it runs after the
     * add has been processed, and the view is removed right after. avatar is what
     * captureAndShareRank receives as url.
     */
    private fun showAreaRankView(relateId: String, avatar: String, nickname: String, exp: String, text: String) {
        LivingLog.d("BaseFragment", "relateId:$relateId" + "avatar:$avatar" + "nickname:$nickname" + "exp:$exp" + "text:$text")
        if (!TextUtils.isEmpty(relateId) && TextUtils.equals("areaRank", relateId)) {
            rootContainer?.let { container ->
                val hostInfoView = DistrictHostInfoView(context)
                hostInfoView.setHostInfo(nickname, exp, text)
                val hostInfoViewParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                hostInfoViewParams.topMargin = resources.getDimensionPixelSize(R.dimen.h5_rank_card_top_margin)
                container.addView(hostInfoView, hostInfoViewParams)
                mainHandler.post {
                    captureAndShareRank(hostInfoView, avatar)
                    container.removeView(hostInfoView)
                }
            }

        }
    }


    /**
     * Records the click, then either opens the share menu (shareTo empty or "all", case ignored)
     * or shares straight to the named target through SharePopupMenu.shareDirectly. The menu is
     * kept in sharePopupMenu, replacing any earlier one.
     */
    private fun performShare(relateId: String, url: String, title: String, desc: String, imageUrl: String, shareTo: String, sharePage: String, wxUname: String, wxPath: String, wxType: Int) {
        EventAgentWrapper.onShareButtonClick(AppEnvLite.getContext(), "h5")
        if (TextUtils.isEmpty(shareTo) || "all".equals(shareTo, true)) {
            this.sharePopupMenu = SharePopupMenu(activity)
            sharePopupMenu?.setShareInfo(relateId, url, title, desc, imageUrl, sharePage)
            sharePopupMenu?.setMiniProgram(wxUname, wxPath, wxType)
            sharePopupMenu?.show(true)
        } else {
            SharePopupMenu.shareDirectly(activity, relateId, url, title, desc, imageUrl, shareTo, sharePage, wxUname, wxPath, wxType)
        }
    }


    /**
     * 通知H5关注操作结果
     * @param errorCode 错误码
     * @param errorMsg  错误内容
     * @param uid       用户Uid
     * @param type      关注或取关
     *
     */
    private fun sendFollowResult(errorCode: Int, errorMsg: String, uid: String?, type: Int) {
        var result = errorMsg
        try {
            val js = JSONStringer()
            js.`object`()
            js.key("errorCode")
            js.value(errorCode)
            js.key("errorMsg")
            js.value(errorMsg)
            js.key("uid")
            js.value(uid)
            js.key("followType")
            js.value(type)
            js.endObject()
            result = js.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (webView != null) {
            webView!!.loadUrl("javascript:followResult(${JSONObject.quote(result)})")
        }
    }

    /**
     * Sends errno as the string "0" along with the Weixin profile to appAuthCallback, inside
     * single quotes, after StringUtils.replaceSingleQuot processes the JSON; if building fails, an
     * empty string is sent.
     */
    private fun sendAuthResult(openId: String, accessToken: String, nickname: String, headImg: String) {
        var result = ""
        try {
            val js = JSONStringer()
            js.`object`()
            js.key("errno")
            js.value("0")
            js.key("errorMsg")
            js.value("")
            js.key("openid")
            js.value(openId)
            js.key("token")
            js.value(accessToken)
            js.key("nickname")
            js.value(nickname)
            js.key("headimgurl")
            js.value(headImg)
            js.endObject()
            result = js.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val escaped_parameterS = StringUtils.replaceSingleQuot(result)
        webView?.loadUrl("javascript:appAuthCallback('$escaped_parameterS')")
    }

    /**
     * Forwards a share result to appShareCallback as a quoted JSON string with errno and errmsg;
     * if building fails, the raw errorMsg is sent, and a null event is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: ShareResaultEventBusModel?) {
        if (isFragmentInvalid()) {
            return
        }
        var shareCallback = ""
        if (event != null) {
            shareCallback = event.errorMsg
            try {
                val js = JSONStringer()
                js.`object`()
                js.key("errno")
                js.value(event.errorCode)
                js.key("errmsg")
                js.value(event.errorMsg)
                js.endObject()
                shareCallback = js.toString()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            LivingLog.e("share", "分享结果回调$shareCallback")
            webView?.loadUrl("javascript:appShareCallback(${JSONObject.quote(shareCallback)})")
        }
    }

    /**
     * Event with no data; receiving it makes the fragment load its url again.
     */
    class BackRefreshEvent

    /**
     * 关闭H5Inner
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: CloseActivityEvent?) {
        // With handleCloseEvent true, every event finishes the fragment; otherwise the event's
        // shouldClose() decides, and it is read before the validity check.
        val finish = if (!handleCloseEvent) event!!.shouldClose() else true
        if (isFragmentInvalid()) {
            return
        }
        if (event != null && finish) {
            notifyFinish()
        }
    }

    /**
     * 收到刷新事件时重新加载页面
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: BackRefreshEvent) {
        // Same load-and-reload pair as user event types 1 and 15, skipped when no WebView was
        // built.
        if (webView != null) {
            openUrl(url)
            webView?.reload()
        }
    }

    /**
     * Holds its context weakly and does nothing once that context is gone; on success, any channel
     * leads to fetchWeixinUserInfo. Errors and cancellation are ignored, so the page gets no
     * callback for them.
     */
    inner class LRAuthListener(activity: Context) : AuthListener {
        private val contextRef: WeakReference<Context> = WeakReference<Context>(activity)
        override fun onSuccess(openId: String, accessToken: String, id: AuthManager.AuthChannel) {
            if (contextRef.get() == null) {
                return
            }
            try {
                when (id) {
                    else -> fetchWeixinUserInfo(accessToken, openId)
                }
            } catch (e: Exception) {
            }
        }

        override fun onError(errCode: String, errMsg: String, id: AuthManager.AuthChannel) {}
        override fun onCancel() {}
    }

    companion object {
        /** True for a url this screen would not load (the rule of openUrl): a schema url, or http(s) on an untrusted host. */
        @JvmStatic
        fun refuses(url: String?): Boolean = url != null && H5InnerFragment().run {
            // A bare new fragment is used only to load the stored lists and run the checks, and it
            // is not attached here; unlike openUrl, no network parameter or cookie sync is
            // involved.
            parseWebViewBlackWhiteSchemaList()
            isSchemaUrl(url) || ((url.startsWith("https://") || url.startsWith("http://")) && !isTrustedHost(url))
        }

        /**
         * Packs the options into the arguments bundle that onCreate reads. Null options fall back
         * to share true, backFinish true, from 0, all other flags false and strings empty.
         */
        fun create(
            url: String?,
            image: String?,
            rightUrl: String?,
            rightText: String?,
            share: Boolean?,
            title: String?,
            backFinish: Boolean?,
            from: Int?,
            hideTopbar: Boolean?,
            h5Token: String?,
            handleCloseEvent: Boolean?,
            rightTextColor: String?,
            supportDialog: Boolean?,
            forceHideTopbar: Boolean?
        ): H5InnerFragment {
            val fragment = H5InnerFragment()
            val bundle = Bundle()
            bundle.putString("URL", url ?: "")
            bundle.putString("image", image ?: "")
            bundle.putString("rightUrl", rightUrl ?: "")
            bundle.putString("rightText", rightText ?: "")
            bundle.putBoolean("share", share ?: true)
            bundle.putString("title", title ?: "")
            bundle.putBoolean("backFinish", backFinish ?: true)
            bundle.putInt("from", from ?: 0)
            bundle.putBoolean("hideTopbar", hideTopbar ?: false)
            bundle.putString("h5token", h5Token ?: "")
            bundle.putBoolean("handle_close_event", handleCloseEvent ?: false)
            bundle.putString("rightTextColor", rightTextColor ?: "")
            bundle.putBoolean("support_dialog", supportDialog ?: false)
            bundle.putBoolean("force_hide_topbar", forceHideTopbar ?: false)
            fragment.arguments = bundle
            return fragment
        }
    }
}
