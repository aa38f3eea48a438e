/*
 * Shows a web page in a WebView inside an activity that can appear as a normal page, a bottom
 * sheet or a right-hand side panel. onCreate reads the dialog flags from the launching intent and
 * applies the window style before super.onCreate. It then builds the page at once, or only after a
 * permission request succeeds. initContent reads the URL and display options, configures the
 * WebView and loads the page. Back presses step through WebView history before finishing, and
 * finish posts a ChargeResult on the event bus; cookies are resynced for the URL on every resume
 * and before every load.
 */
package com.bralefen.dispatch

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.view.ViewCompat
import androidx.fragment.app.FragmentActivity
import com.bralefen.R.drawable
import com.bralefen.R.id
import com.bralefen.R.layout
import com.bralefen.R.string
import com.bralefen.R.style
import com.bralefen.base.BaseApplication
import com.bralefen.base.permission.PermissionManager
import com.bralefen.baseui.R.anim
import com.bralefen.env.AppEnvLite
import com.bralefen.h5plugin.utils.H5WhiteBlack
import com.bralefen.immerse.MarginWindowInsets
import com.bralefen.main.MainActivity
import com.bralefen.manager.EventBusManager
import com.bralefen.network.HttpUtils
import com.bralefen.payment.bean.ChargeResult
import com.bralefen.privacy.PrivacyConfig
import com.bralefen.resources.R.color
import com.bralefen.snackbar.ActivityUtils
import com.bralefen.user.CookieUtils
import com.bralefen.user.UserHttpManager
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.JumpUtils
import com.bralefen.utils.StringUtils
import com.bralefen.utils.ToastUtils
import com.bralefen.utils.Utils
import com.bralefen.utils.ViewUtils
import com.bralefen.views.TopBarView
import com.qihoo.qchatkit.R
import java.io.File
import java.util.HashMap

class HjStarNewsWebViewActivity : FragmentActivity(), View.OnClickListener {
    private val logTag = HjStarNewsWebViewActivity::class.java.simpleName
    /**
     * Intent extra keys read in onCreate, applyDialogStyle and finish; they choose bottom-sheet or
     * side-panel mode, the sheet height ratio, whether it uses the height or width ratio, and
     * whether the background is dimmed.
     */
    private val orientationChangeKey = "if_orientation_change"
    private val supportDialogKey = "support_dialog"
    private val dialogRatioKey = "dialog_ratio"
    private val hwRatioKey = "is_hwratio"
    private val noDimKey = "dialog_no_dim"

    /**
     * 选择图片回调
     */
    private var mFilePathCallbacks: ValueCallback<Array<Uri>>? = null
    /**
     * The WebView file chooser gets its answer through these two callbacks; onActivityResult
     * answers the single-Uri one if it is set, otherwise the array one, then clears it so it is
     * answered only once.
     */
    private var mFilePathCallback: ValueCallback<Uri>? = null
    /**
     * Request codes matched in onActivityResult: REQUEST_PICS hands a picked image to the file
     * chooser and REQUEST_RELOAD reloads the current page.
     */
    private val REQUEST_PICS = 1
    private val REQUEST_RELOAD = 2
    /**
     * After initContent this holds the trimmed URL returned by appendParams, and
     * onSaveInstanceState stores that processed value.
     */
    private var url: String? = null
    private var rootLayout: ViewGroup? = null//一级容器
    private var contentLayout: LinearLayout? = null
    private var webView: WebView? = null
    private var topBar: TopBarView? = null
    private var closeButton: View? = null

    /**
     * setupTopBar fills the right-hand top bar button only when both rightUrl and rightText are
     * non-empty.
     */
    private var rightUrl: String? = null

    private var rightText: String? = null


    /**
     * H5页面的标题
     */
    private var title: String? = null

    /**
     * 是否显示WebView透明背景
     */
    private var transparent: Boolean = false

    /**
     * 返回时是否直接结束页面
     */
    private var backFinish: Boolean = false
    /**
     * H5页面隐藏标题栏
     */
    private var hideTopBar: Boolean = false

    /**
     * 为什么跳转到该页
     */
    private var fromSource = 0

    /**
     * 登陆成功后跳转页
     */
    private var pendingLoginUrl: String? = null


    /**
     * Web标题map
     */
    private val titleMap: MutableMap<String?, String?> = HashMap()
    /**
     * When the login screen returns RESULT_OK, pendingLoginUrl is opened as a new H5 page and this
     * activity finishes.
     */
    private val REQUEST_LOGIN = 101

    /**
     * 保存地址,用于返回时不被拦截
     */
    private val pathMap: MutableMap<String?, String?> = HashMap()
    //竖屏为1,横屏为0
    private var orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    //弹窗比率
    private var dialogHeightRatio = 0f
    /**
     * When true, the bottom sheet height is screen width times dialogHeightRatio instead of screen
     * height times the ratio.
     */
    private var isHwRatio = false//高宽比
    /**
     * Main-thread handler, so anything posted to it runs on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Parsed with Color.parseColor in setupTopBar; an empty value falls back to the pink resource
     * color.
     */
    private var topBarTextColor: String? = "#000000"
    /**
     * Sent to CookieUtils.syncCookiesForUrl on every cookie sync. It is read only from the first
     * launch intent.
     */
    private var h5Token: String? = null
    private var noDimDialog = false

    //是否由外部处理webview的close事件
    private val handleCloseEventKey = "handle_close_event"
    /**
     * Read from the intent extra handle_close_event on first launch only.
     */
    private var handleCloseEvent = false

    //跳过权限申请
    private var skipPermission = false
    /**
     * True from the start of onCreate until onDestroy begins.
     */
    private var created = false

    /**
     * Uptime taken just before the WebView is looked up and configured, so the load time can be
     * measured from here.
     */
    private var loadStartTime: Long = 0

    /**
     * super.finish runs first, then the exit animation is swapped to match how the window was
     * shown: side-panel animations when orientation_change was set, bottom-sheet animations
     * otherwise. Plain pages keep the default.
     */
    override fun finish() {
        super.finish()
        try {
            val intent = intent ?: return
            if (getIntent().getBooleanExtra(supportDialogKey, false)) {
                if (intent.getBooleanExtra(orientationChangeKey, false)) {//横屏

                    overridePendingTransition(anim.landscape_enter, anim.landscape_exit)
                } else {//竖屏
                    overridePendingTransition(anim.dialog_enter, anim.dialog_exit)
                }
            }
            // A ChargeResult is posted whenever finish gets this far, whatever the page did.
            // Exceptions are swallowed so finishing is never blocked.
            val result = ChargeResult()
            EventBusManager.getInstance().getBus().post(result)
        } catch (e: Exception) {
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    protected fun initContent(intent: Intent?, savedInstanceState: Bundle?, supportDialogStyle: Boolean) {
        try {
            // screen_orientation_type maps 1 to portrait, 0 to landscape and 2 to reverse
            // landscape. Any other value leaves the orientation alone, and the request is written
            // only when it differs from the current one.
            if (intent != null && intent.hasExtra("screen_orientation_type")) {
                orientation = intent.getIntExtra("screen_orientation_type", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    }
                } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    }
                } else if (orientation == 2) {
                    if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                    }
                }

            }
        } catch (ex: Exception) {
        }

        setContentView(layout.activity_star_news_web_view)

        try {
            // On first launch every option comes from the intent. After recreation only URL,
            // rightUrl, rightText, backFinish and from are restored, so title, hideTopBar, h5Token
            // and handleCloseEvent keep their defaults. The URL's notitle parameter can still set
            // hideTopBar.
            if (savedInstanceState == null) {
                url = getIntent().getStringExtra("URL")
                getIntent().hasExtra("image")
                if (getIntent().hasExtra("rightUrl")) {
                    rightUrl = getIntent().getStringExtra("rightUrl")
                }
                if (getIntent().hasExtra("rightText")) {
                    rightText = getIntent().getStringExtra("rightText")
                }
                if (getIntent().hasExtra("title")) {
                    title = getIntent().getStringExtra("title")
                }
                if (getIntent().hasExtra("backFinish")) {
                    // The true default is never used, because the extra is only read when present.
                    backFinish = getIntent().getBooleanExtra("backFinish", true)
                }
                if (getIntent().hasExtra("from")) {
                    fromSource = getIntent().getIntExtra("from", 0)
                }
                if (getIntent().hasExtra("hideTopbar")) {
                    /**
                     * 隐藏标题栏
                     */
                    hideTopBar = getIntent().getBooleanExtra("hideTopbar", false)
                }
                if (getIntent().hasExtra("h5token")) {
                    h5Token = getIntent().getStringExtra("h5token")
                }
                if (getIntent().hasExtra(handleCloseEventKey)) {
                    handleCloseEvent = getIntent().getBooleanExtra(handleCloseEventKey, false)
                }
            } else {
                url = savedInstanceState.getString("URL")
                rightUrl = savedInstanceState.getString("rightUrl")
                rightText = savedInstanceState.getString("rightText")
                backFinish = savedInstanceState.getBoolean("backFinish")
                fromSource = savedInstanceState.getInt("from")

            }
            if (!TextUtils.isEmpty(url)) {
                // Leading and trailing characters up to and including space are trimmed before
                // parsing. For example "?transparent=true&notitle=TRUE" makes the page transparent
                // and hides the top bar. parseBoolean ignores case, and a missing or other value
                // gives false.
                url = url?.trim { it <= ' ' }
                val url2 = Uri.parse(url)
                // "transparent" 参数指示WebView是否需要设置透明背景
                transparent = url2.getBooleanQueryParameter("transparent", false)
                // notitle is only consulted when the intent did not already hide the top bar.
                if (!hideTopBar) {
                    hideTopBar = java.lang.Boolean.parseBoolean(url2.getQueryParameter("notitle"))
                }
            } else {
                finish()
            }
        } catch (e: Exception) {
        }
        // This second check covers both an empty URL and an exception above. It shows the toast
        // and returns before any view lookup, and isFinishing avoids calling finish twice.
        if (TextUtils.isEmpty(url)) {
            ToastUtils.showToast(this, StringUtils.getString(string.url_empty))
            if (!isFinishing) {
                finish()
            }
            return
        }
        // Appends an empty parameter map through JumpUtils.H5Inner.urlAppendParms.
        url = appendParams(url)

        rootLayout = findViewById<View>(id.root_layout) as ViewGroup
        contentLayout = findViewById<View>(id.content_layout) as LinearLayout
        topBar = findViewById<View>(id.top_bar) as TopBarView
        closeButton = findViewById(id.close_button)
        closeButton?.setOnClickListener(this)
        topBar?.setBackgroundResource(color.top_bar_background)
        topBar?.findViewById<View>(id.back)?.setOnClickListener { onBackPressed() }
        topBar!!.titleView.text = title
        topBar!!.rightButton.visibility = View.GONE
        // With the top bar hidden, the floating close button takes over back handling. Its insets
        // listener applies a margin of 3dp converted to pixels so it clears the system bars.
        if (hideTopBar) {
            topBar?.visibility = View.GONE
            closeButton?.visibility = View.VISIBLE
            closeButton?.fitsSystemWindows = true
            closeButton?.let { ViewCompat.setOnApplyWindowInsetsListener(it, MarginWindowInsets(DisplayUtils.dip2px(3f))) }
        }

        // Cookies are synced before the WebView is set up, and again inside loadUrl just before
        // the request.
        syncCookies(url)

        loadStartTime = SystemClock.uptimeMillis()
        webView = findViewById(id.web_view)
        if (webView != null) {
            val settings = webView!!.settings
            settings.userAgentString = HttpUtils.getUserAgent()
            settings.javaScriptEnabled = true
            // Shows a loading placeholder as the title until onReceivedTitle replaces it.
            topBar?.titleView?.text = StringUtils.getString(com.bralefen.utils.R.string.loading)
            ViewUtils.setupWebView(webView)
            // applyBackground dereferences rootLayout, topBar and webView with !!, so it must run
            // after all three are found.
            applyBackground(supportDialogStyle)
            webView!!.setWebChromeClient(object : WebChromeClient() {
                // JavaScript alerts are confirmed at once without showing anything, and prompts
                // are cancelled, so prompt() in the page returns null.
                override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult): Boolean {
                    logTag
                    "onJsAlert $message"
                    result.confirm()
                    return true
                }

                override fun onJsPrompt(view: WebView, url: String?, message: String, defaultValue: String?, result: JsPromptResult): Boolean {
                    logTag
                    "onJsPrompt $message"
                    result.cancel()
                    return true
                }

                // Each page's title is cached by its URL so onBackPressed can restore it. A title
                // passed in the intent always wins over the page title.
                override fun onReceivedTitle(view: WebView, title: String) {
                    val modifiedTitle = title
                    logTag
                    "onReceivedTitle: title=$title"
                    titleMap?.put(view.url, title)
                    if (!TextUtils.isEmpty(this@HjStarNewsWebViewActivity.title)) {
                        getTopBar()!!.titleView.text = this@HjStarNewsWebViewActivity.title
                    } else {
                        getTopBar()!!.titleView.text = modifiedTitle
                    }
                    super.onReceivedTitle(view, modifiedTitle)
                }
            })
            // Returning the default keeps link navigation inside this WebView instead of handing
            // it to another app.
            webView!!.setWebViewClient(object : WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    return super.shouldOverrideUrlLoading(view, url)
                }
            })
            webView!!.setBackgroundColor(Color.TRANSPARENT)
            settings.loadWithOverviewMode = true
            settings.allowFileAccess = false
            settings.domStorageEnabled = true
            // Andriod 5.0以上默认不支持Mixed Content
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            settings.allowContentAccess = true
            settings.databaseEnabled = true
            settings.cacheMode = WebSettings.LOAD_DEFAULT
            settings.saveFormData = false
            settings.useWideViewPort = true //将图片调整到适合webview的大小
            settings.setSupportZoom(true) //支持缩放，默认为true。是下面那个的前提。
            // Fixes text zoom at 100 percent.
            settings.textZoom = 100
            settings.builtInZoomControls = true //设置内置的缩放控件。若为false，则该WebView不可缩放
            settings.displayZoomControls = false //隐藏原生的缩放控件
            settings.cacheMode = WebSettings.LOAD_DEFAULT
            webView!!.isHorizontalScrollBarEnabled = false
            webView!!.isVerticalScrollBarEnabled = false
            // The right button is set up after the WebView is configured, and the first page load
            // follows.
            setupTopBar(rightText, rightUrl)
            loadUrl(url)
            findViewById<ImageView>(id.image_start).setOnClickListener {  }
            findViewById<ImageView>(id.image_end).setOnClickListener {  }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        try {
            // After a successful login, the stored URL opens as a new page with sharing off and
            // this activity finishes. With no stored URL nothing happens.
            if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK) {
                if (!TextUtils.isEmpty(pendingLoginUrl)) {
                    openH5Page(pendingLoginUrl, false, true)
                }
            } else if (requestCode == REQUEST_PICS) {
                // The picker result must be a "pics" bundle holding a serializable "pics_array"
                // list; only its first path is used. From Android Q a FileProvider URI with
                // authority package name + ".fileProvider" is built, and older versions use
                // Utils.getUriForFile.
                if (data != null) {
                    val bundle = data.getBundleExtra("pics")
                    if (bundle != null) {
                        val serializable = bundle.getSerializable("pics_array")
                        if (serializable != null) {
                            val picList = serializable as ArrayList<*>
                            if (picList.size > 0) {
                                val path = picList[0] as String
                                if (!TextUtils.isEmpty(path)) {
                                    var uri: Uri
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                        uri = FileProvider.getUriForFile(AppEnvLite.getContext(), AppEnvLite.getPackageName() + ".fileProvider", File(path))
                                    } else {
                                        uri = Utils.getUriForFile(this, File(path))
                                    }
                                    if (mFilePathCallback != null) {
                                        if (mFilePathCallback != null) mFilePathCallback!!.onReceiveValue(uri)
                                        mFilePathCallback = null
                                    } else if (mFilePathCallbacks != null) {
                                        val uris = arrayOf(uri)
                                        if (mFilePathCallbacks != null) mFilePathCallbacks!!.onReceiveValue(uris)
                                        mFilePathCallbacks = null
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // With no result data the waiting callback gets null, which releases the
                    // WebView file chooser so a later choice can start.
                    if (mFilePathCallback != null) {
                        if (mFilePathCallback != null) mFilePathCallback!!.onReceiveValue(null)
                        mFilePathCallback = null
                    } else if (mFilePathCallbacks != null) {
                        if (mFilePathCallbacks != null) mFilePathCallbacks!!.onReceiveValue(null)
                        mFilePathCallbacks = null
                    }
                }
            } else if (requestCode == REQUEST_RELOAD) {
                // Reloads for any result code, including a cancelled one.
                if (webView != null) {
                    if (webView != null) webView!!.reload()
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    //状态已保存时不处理返回
    override fun onBackPressed() {
        // Below Android O, a back press after the state is saved is ignored; the existing note
        // covers why.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && supportFragmentManager != null && supportFragmentManager.isStateSaved) {
            return
        }
        // A current URL listed in pathMap finishes the activity at once, before WebView history is
        // tried.
        if (shouldFinishOnBack()) {
            super.onBackPressed()
            return
        }
        // The activity finishes when there is no WebView, when there is no history to step back
        // through, or when backFinish is set. Before finishing, from 0 sets RESULT_OK and from 2
        // opens MainActivity with selectSquareTab. Other values do neither.
        if (webView == null || !goBackInWebView() || backFinish) {
            when (fromSource) {
                0 -> setResult(RESULT_OK)
                2 -> {
                    val bundle = Bundle()
                    bundle.putBoolean("selectSquareTab", true)
                    MainActivity.start(this, bundle)
                }
            }
            super.onBackPressed()
            return
        }
        try {
            // After stepping back, the title cached for the WebView's current URL is shown and
            // then removed from the cache.
            val currentUrl = webView!!.url
            val title = titleMap.get(currentUrl)
            if (!TextUtils.isEmpty(title)) {
                topBar!!.titleView.text = title
                titleMap.remove(currentUrl)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onClick(v: View) {
        if (v.id == id.close_button) {
            onBackPressed()
        }
    }

    /**
     * Window style and theme are applied before super.onCreate, because setTheme only takes effect
     * if called before the views are created. The permission request is skipped when no_permission
     * is true or isJimuPage matches the start URL.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        created = true
        val forwardIntent = intent
        var supportDialogStyle = false
        try {
            supportDialogStyle = forwardIntent.getBooleanExtra(supportDialogKey, false)
            noDimDialog = forwardIntent.getBooleanExtra(noDimKey, false)
            applyDialogStyle(forwardIntent, supportDialogStyle)
            url = forwardIntent.getStringExtra("URL")
            skipPermission = forwardIntent.getBooleanExtra("no_permission",false) || isJimuPage()
        } catch (ex: Exception) {
        }

        super.onCreate(savedInstanceState)
        val needSupportDialogStyle = supportDialogStyle
        if (skipPermission) {
            initContent(forwardIntent, savedInstanceState, needSupportDialogStyle)
        } else {
            val permissionManager = PermissionManager()
            permissionManager.requestPermission(this, object : PermissionManager.PermissionRequstCallBack() {
                // A refused permission finishes the activity only if privacy was already agreed.
                // Otherwise the base application is initialised and the page is built as if
                // permission had been granted.
                override fun onFail() {
                    if (PrivacyConfig.isPrivacyAgreed()) {
                        finish()
                        return
                    } else {
                        BaseApplication.getInstance().initBaseApplication()
                        onSuccess()
                    }
                }

                override fun onSuccess() {
                    initContent(forwardIntent, savedInstanceState, needSupportDialogStyle)
                }
            })
        }
    }

    override fun onDestroy() {
        created = false
        // Unregisters only when registered, since unregistering an unknown subscriber is avoided.
        if (EventBusManager.getInstance().getBus().isRegistered(this)) {
            EventBusManager.getInstance().getBus().unregister(this)
        }
        if (webView != null) {
            // The WebView is torn down in order: stop loading, turn off JavaScript, clear it,
            // remove children, hide it, then destroy. Nulling the field makes later null checks
            // such as goBackInWebView return false.
            webView!!.stopLoading()
            webView!!.settings.javaScriptEnabled = false
            webView!!.clearView()
            webView!!.removeAllViews()
            webView!!.visibility = View.GONE
            webView!!.destroy()
            webView = null
        }
        titleMap?.clear()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        val cookieManager = CookieManager.getInstance()
        cookieManager.getCookie(".vendorapp.example/")
    }

    override fun onResume() {
        super.onResume()
        // Cookies are resynced on every return to the foreground, so changes made elsewhere reach
        // the page before its next request.
        syncCookies(url)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The stored URL has already passed through appendParams, so after recreation appendParams
        // runs on it again.
        outState.putString("URL", url)
        if (!TextUtils.isEmpty(rightUrl)) {
            outState.putString("rightUrl", rightUrl)
        }
        if (!TextUtils.isEmpty(rightText)) {
            outState.putString("rightText", rightText)
        }
        outState.putInt("from", fromSource)
        outState.putBoolean("backFinish", backFinish)
    }

    /**
     * Used by the WebChromeClient to reach the top bar from inside the anonymous class.
     */
    protected fun getTopBar(): TopBarView? {
        return topBar
    }

    /**
     * Returns true only when a step back in WebView history was actually taken.
     */
    fun goBackInWebView(): Boolean {
        if (webView != null) {
            if (webView!!.canGoBack()) {
                webView!!.goBack()
                return true
            }
        }
        return false
    }

    /**
     * In dialog mode the top bar is always hidden and the root gets the transparent or normal
     * drawable. In page mode the WebView itself also gets a transparent or white background.
     */
    protected fun applyBackground(supportDialogStyle: Boolean) {
        if (supportDialogStyle) {
            if (transparent) {
                rootLayout!!.setBackgroundResource(drawable.transparent_root_background)
                if (contentLayout != null) {
                    contentLayout!!.setBackgroundResource(drawable.transparent_root_background)
                }
            } else {
                rootLayout!!.setBackgroundResource(drawable.root_background)
            }

            topBar!!.visibility = View.GONE
            webView!!.setBackgroundColor(resources.getColor(android.R.color.transparent))
        } else {
            webView!!.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent))
            if (transparent) {
                webView!!.setBackgroundResource(color.web_transparent_background)
                rootLayout!!.setBackgroundResource(drawable.transparent_root_background)
                if (contentLayout != null) {
                    contentLayout!!.setBackgroundResource(drawable.transparent_root_background)
                }
            } else {
                webView!!.setBackgroundResource(R.color.white)
                rootLayout!!.setBackgroundResource(drawable.root_background)
            }
        }
    }

    /**
     * 设置弹出对话框样式
     * @param intent
     * @param supportDialogStyle
     */
    protected fun applyDialogStyle(intent: Intent, supportDialogStyle: Boolean) {
        // Only dialog mode changes the window. The height ratio defaults to 1, and
        // orientation_change picks the right-side panel over the bottom sheet. The edited
        // attributes are written back at the end.
        val window = window
        if (supportDialogStyle) {
            dialogHeightRatio = intent.getFloatExtra(dialogRatioKey, 1f)
            isHwRatio = intent.getBooleanExtra(hwRatioKey, false)
            val orientationChange = intent.getBooleanExtra(orientationChangeKey, false)
            val wlp = window.attributes
            if (orientationChange) {
                applyFullScreenStyle(wlp)
            } else {
                applyDialogWindowStyle(wlp)
            }
            applyWindowAttributes(window, wlp)
        }
    }

    override fun startActivity(intent: Intent?) {
        super.startActivity(ActivityUtils.redirectBralefenIntent(intent))
    }

    /**
     * 应用弹出对话框样式，全屏情况
     * @param wlp
     */
    protected fun applyFullScreenStyle(wlp: WindowManager.LayoutParams) {
        // The side panel uses the side-panel theme, the width from DisplayUtils.getSidePanelWidth,
        // full height, right gravity and the fullscreen flag.
        setTheme(style.RightSideDialog)
        wlp.width = DisplayUtils.getSidePanelWidth()
        wlp.height = WindowManager.LayoutParams.MATCH_PARENT
        wlp.gravity = Gravity.RIGHT
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        overridePendingTransition(anim.landscape_enter, anim.landscape_exit)
    }

    /**
     * 应用弹出对话框样式，非全屏情况
     * @param wlp
     */
    protected fun applyDialogWindowStyle(wlp: WindowManager.LayoutParams) {
        // The sheet spans the full screen width. Example: width 1080, ratio 0.5 and isHwRatio true
        // give height 540. With isHwRatio false and screen height 2340, the height is 1170, and
        // toInt truncates any fraction.
        if (noDimDialog) {
            setTheme(style.BottomDialogNoDim)
        } else {
            setTheme(style.BottomDialog)
        }
        wlp.width = DisplayUtils.getScreenWidth()
        if (isHwRatio) {
            wlp.height = (DisplayUtils.getScreenWidth() * dialogHeightRatio).toInt()
        } else {
            wlp.height = (DisplayUtils.getScreenHeight() * dialogHeightRatio).toInt()
        }
        wlp.gravity = Gravity.BOTTOM
        overridePendingTransition(anim.dialog_enter, anim.dialog_exit)
        val height = wlp.height
        val width = wlp.width
        val heightRatio = dialogHeightRatio
        "height:$height,width:$width,mIsHwRatio:$isHwRatio,mHeightRatio:$heightRatio"
    }

    protected fun applyWindowAttributes(window: Window?, wlp: WindowManager.LayoutParams?) {
        // Attributes are assigned back only when both window and params are non-null.
        if (window != null && wlp != null) {
            window!!.attributes = wlp
        }
    }

    private fun loadUrl(url: String?) {
        // An empty URL shows a load-failed toast and reports both the activity's URL field and the
        // argument through UserHttpManager.
        if (!TextUtils.isEmpty(url)) {
            syncCookies(url)
            webView!!.loadUrl(url!!)
        } else {
            ToastUtils.showToast(this, StringUtils.getString(string.load_url_failed))
            UserHttpManager.reportUrlError(this.url, url)
        }

    }

    private fun appendParams(url: String?): String? {
        // Passes an empty map, so only what urlAppendParms adds on its own is appended.
        val paramMap = HashMap<String, String>()
        return JumpUtils.H5Inner.urlAppendParms(url, paramMap)
    }

    /**
     * 当前url包含pathMap中对应的路径时, 点击返回直接结束Activity
     */
    private fun shouldFinishOnBack(): Boolean {
        var isBackFinish = false
        if (webView != null) {
            val currentUrl = webView!!.url
            val path = pathMap.get(currentUrl)
            if (!TextUtils.isEmpty(currentUrl) && !TextUtils.isEmpty(path)) {
                if (currentUrl!!.contains(path!!)) {
                    isBackFinish = true
                }
            }
        }
        return isBackFinish
    }


    /**
     * 是否为积木页面
     */
    private fun isJimuPage(): Boolean {
        // Compares the start URL against two fixed page prefixes; a match makes onCreate skip the
        // permission request.
        return url != null && (url!!.startsWith("https://web.vendorapp.example/jimu/1138/index.html") || url!!.startsWith("https://web.vendorapp.example/jimu/1139/index.html"))
    }

    private fun openH5Page(url: String?, share: Boolean, finish: Boolean) {
        // Empty URLs are ignored. Otherwise the page opens through JumpUtils.H5Inner, and this
        // activity finishes when finish is true.
        if (TextUtils.isEmpty(url)) {
            return
        }

        JumpUtils.H5Inner
            .create(url)
            .showShare(share)
            .start()
        if (finish) {
            finish()
        }

    }

    private fun syncCookies(url: String?) {
        // The lookup result for the URL is passed with h5Token so CookieUtils sets the cookies for
        // that URL.
        val platform = H5WhiteBlack.getInstance().getHouseholds(url)
        CookieUtils.syncCookiesForUrl(this, url, h5Token, platform)
    }

    /**
     * 设置标题栏右侧文字
     * @param rightText
     * @param rightUrl
     */
    private fun setupTopBar(rightText: String?, rightUrl: String?) {
        // Sets the text and its color only when both values are present; the click listener is
        // replaced with one that does nothing.
        if (!TextUtils.isEmpty(rightText) && !TextUtils.isEmpty(rightUrl)) {
            topBar!!.rightButton.text = rightText
            if (TextUtils.isEmpty(topBarTextColor)) {
                topBar!!.rightButton.setTextColor(resources.getColor(R.color.text_pink_bingbing))
            } else {
                topBar!!.rightButton.setTextColor(Color.parseColor(topBarTextColor))
            }
            topBar!!.rightButton.setOnClickListener { }
        }
    }

    companion object {
        /**
         * Adds the current userId to the target URL. The result becomes an ACTION_VIEW intent when
         * it starts with the app's own scheme, or an intent for this activity carrying URL and
         * share when it starts with http (which also covers https). An empty target, or any other
         * prefix, returns null.
         */
        fun createIntent(context: Context?, target: String, share: Boolean): Intent? {
            var intent: Intent? = null
            if (TextUtils.isEmpty(target)) {
                return intent
            }
            val paramMap = HashMap<String, String>()
            paramMap["userId"] = UserUtilsLite.getUserId()
            val realUrl = JumpUtils.H5Inner.urlAppendParms(target, paramMap)
            if (realUrl.startsWith("vendorapp")) {
                try {
                    intent = Intent(Intent.ACTION_VIEW)
                    val url = Uri.parse(realUrl.trim { it <= ' ' })
                    intent.data = url
                } catch (e: Exception) {
                    ToastUtils.showToast(context, StringUtils.getString(string.open_link_failed))
                }

            } else if (realUrl.startsWith("http")) {
                intent = Intent(context, HjStarNewsWebViewActivity::class.java)
                intent.putExtra("URL", realUrl)
                intent.putExtra("share", share)
            }
            return intent
        }
    }
}
