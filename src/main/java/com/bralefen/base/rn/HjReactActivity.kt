/*
 * Hosts one React Native screen whose page, bundle and loading overlay come from intent extras set
 * by start or startFromUri. Each instance makes a random uuid and passes it to JavaScript in the
 * launch options. The activity then matches the render, page-not-exist and event-bus events it
 * receives against that uuid, so only its own page affects it. A matching upload event asks for
 * album permission and opens the picker. onActivityResult then uploads the chosen image or video
 * through the current React context.
 */
package com.bralefen.base.rn

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withResumed

import com.engine.logfile.logMessage
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.ReactRootView
import com.bralefen.apmlibrary.ReportManager
import com.bralefen.base.permission.PermissionManager
import com.bralefen.base.rn.calculator.UploadImgHelper
import com.bralefen.login.CoverActivity
import com.bralefen.immerse.ImmerseUtil
import com.bralefen.main.back.BackEvent
import com.bralefen.main.focus.event.UploadImgEvent
import com.bralefen.manager.EventBusManager
import com.bralefen.network.HttpConstant
import com.bralefen.picturecreate.PhotoPickJumpHelper
import com.bralefen.picturecreate.manager.PhotoItem
import com.bralefen.utils.ToastUtils
import com.bralefen.views.common.ViewLoading

import java.util.UUID

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Open, so other activities can extend this screen and override the delegate or the component
 * name.
 */
open class HjReactActivity : ReactActivity() {

    /**
     * Fixed for the life of the instance; it is sent to JavaScript as the launch option "uuid" and
     * compared against the uuid of every incoming flow or bus event.
     */
    private val uuid: String = UUID.randomUUID().toString()

    //是否使用加载框 默认false
    private val useLoading: Lazy<Boolean> = lazy { readUseLoadingExtra(this) }

    //加载框的背景色
    private val loadingBgColor: Lazy<Int> = lazy { parseLoadingBgColor(this) }

    //读取加载页面的pageName
    private val pageName: Lazy<String?> = lazy { readPageFromIntent(this) }

    //记录启动时间 用来上报页面加载的耗时
    private var startTime: Long = -1

    /**
     * Stays null unless loadApp built the overlay, so the hide calls in onCreate then do nothing.
     */
    private var loadingView: ViewLoading? = null

    /**
     * Logs and reports whatever cost it is given, with the page name and environment; the Job runs
     * in lifecycleScope, so it is cancelled if the activity is destroyed first.
     */
    private fun reportLoadTooLong(cost: Long, isFirstLoad: Boolean): Job {
        return lifecycleScope.launch {
            logMessage(
                TAG,
                "loadRNPage_activity cost too long timeCost:$cost,pageName:${pageName.value}"
            )
            ReportManager.reportLoadTooLong(
                cost,
                pageName.value,
                HttpConstant.env,
                isFirstLoad
            )
        }
    }

    /**
     * Called only when the page-not-exist event names this activity's own page.
     */
    private fun reportPageNotExist(): Job {
        return lifecycleScope.launch {
            logMessage(TAG, "loadRNPage_activity page not exist,pageName:${pageName.value}")
            ReportManager.reportPageNotExist(pageName.value, HttpConstant.env)
        }
    }

    /**
     * withResumed holds the report until the activity first reaches RESUMED; runCatching drops any
     * exception from reading the extra or reporting, and a missing page is sent as an empty
     * string.
     */
    private fun reportRNActivity() {
        lifecycleScope.launch {
            lifecycle.withResumed {
                runCatching {
                    val page = intent.getStringExtra("page")
                    ReportManager.reportEvent("rn_activity", mapOf("page" to (page ?: "")))
                }
            }
        }
    }

    /**
     * mainComponentName is never null here because getMainComponentName returns a constant.
     */
    protected override fun createReactActivityDelegate(): ReactActivityDelegate =
        object : HjReactActivityDelegate(this, mainComponentName!!) {
            // Only String, Int, Boolean and Bundle values from initBundle are copied, and other
            // types are dropped. Common params come next and page and uuid last, so each
            // overwrites a same-named earlier key. For example, initBundle {page:"x", n:3,
            // list:[..]} gives n=3, page from the intent, and no list. The page extra is required
            // because of the !!.
            protected override fun getLaunchOptions(): Bundle? {
                val launchOptions = Bundle()
                val page: String = intent.getStringExtra("page")!!
                val initBundle: Bundle? = intent.getBundleExtra("initBundle")
                if (initBundle != null && initBundle.keySet() != null) {
                    for (key in initBundle.keySet()) {
                        val value: Any? = initBundle[key]
                        if (value is String) {
                            launchOptions.putString(key, (value as? String))
                        } else if (value is Int) {
                            launchOptions.putInt(key, (value as? Int) ?: 0)
                        } else if (value is Boolean) {
                            launchOptions.putBoolean(key, (value as? Boolean) ?: false)
                        } else if (value is Bundle) {
                            launchOptions.putBundle(key, value as Bundle?)
                        }
                    }
                }
                buildCommonParams().forEach {
                    launchOptions.putString(it.key, it.value)
                }
                launchOptions.putString("page", page)
                launchOptions.putString("uuid", uuid)
                return launchOptions
            }

            // Fabric is turned on here and in both createRootView overloads, so the root view
            // matches the delegate's renderer setting.
            protected override fun isFabricEnabled(): Boolean {
                return true
            }

            protected override fun createRootView(): ReactRootView {
                val reactRootView = super.createRootView()
                reactRootView.setIsFabric(true)
                return reactRootView
            }

            protected override fun createRootView(initialProps: Bundle?): ReactRootView {
                val reactRootView: ReactRootView = super.createRootView(initialProps)
                reactRootView.setIsFabric(true)
                return reactRootView
            }

            // Falls back to "NativePage", the same default that startFromUri uses when bundleKey
            // is absent.
            protected override fun getBundleName(): String? {
                val bundleName: String? = intent?.getStringExtra("bundleKey")
                return bundleName ?: "NativePage"
            }

            // Wraps the root view in a FrameLayout instead of setting it as content directly. The
            // overlay is added second, so it fills the screen and draws above the React view until
            // it is hidden.
            override fun loadApp(appKey: String?) {
                reactDelegate.loadApp(appKey)
                val container = FrameLayout(context)
                container.addView(reactDelegate.reactRootView)
                if (useLoading.value) {
                    val layoutParams = FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                    layoutParams.gravity = Gravity.CENTER
                    val loadingView = ViewLoading(context)
                    loadingView.setBackgroundColor(loadingBgColor.value)
                    this@HjReactActivity.loadingView = loadingView
                    container.addView(loadingView, layoutParams)
                }
                plainActivity.setContentView(container)
            }
        }

    /**
     * The same registered component name is used for every page; which screen appears is chosen by
     * the "page" launch option.
     */
    protected override fun getMainComponentName(): String? {
        return "HjRnApp"
    }

    /**
     * Shared request code: requestPhotoPermission starts the picker with it and onActivityResult
     * only acts on results carrying it.
     */
    private val GALLERY_REQ_CODE_SOLO = 1001

    /**
     * Acts only on request 1001 with RESULT_OK and non-null data. A file_type of 0 means a photo,
     * which is uploaded only when exactly one was picked, once getCopyFile supplies a local path.
     * A file_type of 1 uploads the mixed video and its thumbnail; any other type is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (GALLERY_REQ_CODE_SOLO == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                if (data != null) {
                    val fileType = data.getIntExtra("file_type", 0)
                    if (0 == fileType) {
                        val photoList =
                            data.getParcelableArrayListExtra<PhotoItem>("pending_publish")
                        if (null != photoList && photoList.size == 1) {
                            photoList[0].getCopyFile(object : PhotoItem.getCopyFileListener {
                                override fun onGetFile(filePath: String) {
                                    UploadImgHelper.uploadImg(
                                        filePath,
                                        reactNativeHost.reactInstanceManager.currentReactContext
                                    )
                                }
                            })
                        }
                    } else if (1 == fileType) {
                        val videoThumbPath =
                            data.getStringExtra("video_thumb_path")
                        val videoThumbWidth =
                            data.getIntExtra("video_thumb_width", 0)
                        val videoThumbHeight =
                            data.getIntExtra("video_thumb_height", 0)
                        val videoPath = data.getStringExtra("video_mix_path")
                        val videoDuration = data.getLongExtra("video_duration", 0)
                        UploadImgHelper.doUploadVideo(
                            videoPath,
                            videoThumbPath,
                            reactNativeHost.reactInstanceManager.currentReactContext
                        )
                    }
                }
            }
        }
    }

    /**
     * When state is being restored, the activity opens CoverActivity, passes null to the base
     * onCreate so no saved state reaches it, and finishes without loading React or registering on
     * the event bus.
     */
    protected override fun onCreate(savedInstanceState: Bundle?) {
        if (null != savedInstanceState) {
            startActivity(Intent(this, CoverActivity::class.java))
            super.onCreate(null)
            finish()
            return
        }
        val window = this.window
        // Immersive window settings are applied before the base onCreate builds the content view.
        ImmerseUtil.setImmerse(window, true, 0)
        super.onCreate(savedInstanceState)
        // The start of the load-time measurement used by both flow collectors below.
        startTime = System.currentTimeMillis()
        reportRNActivity()
        // Read exactly once per created activity; only the first activity to reach here in the
        // process gets true.
        val isFirstLoad = isRnFirstLoad()
        // first() ends the wait after the first render event with this uuid. The overlay is hidden
        // and the elapsed time reported, so with startTime 1000 and the event at 1800 the reported
        // cost is 800.
        lifecycleScope.launch {
            RNAppRender.appRenderFlow.filter { it.uuid == this@HjReactActivity.uuid }
                .first()
            //关闭loading框
            loadingView?.isVisible = false
            //耗时上报
            val loadTimeCost = System.currentTimeMillis() - startTime
            reportLoadTooLong(loadTimeCost, isFirstLoad)
        }
        // Hides the overlay on the first page-not-exist event for this uuid. It reports only if
        // the event's pageName equals this activity's page, and TextUtils.equals treats two nulls
        // as equal.
        lifecycleScope.launch {
            RNPageNotExist.pageNotExistFlow.filter { it.uuid == this@HjReactActivity.uuid }
                .first().let {
                    //关闭loading框
                    loadingView?.isVisible = false
                    val loadTimeCost = System.currentTimeMillis() - startTime
                    val pageName = it.pageName
                    if (TextUtils.equals(
                            this@HjReactActivity.pageName.value,
                            pageName
                        )
                    ) {
                        reportPageNotExist()
                    }
                }
        }
        // Registration happens at the end of onCreate, after the early-return path, so only fully
        // created instances receive bus events.
        EventBusManager.getInstance().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusManager.getInstance().unregister(this)
    }

    /**
     * Every instance receives every UploadImgEvent, so the uuid check keeps other React screens'
     * requests out.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: UploadImgEvent) {
        if (uuid != event.uuid) return
        if (event.uploadAction == "uploadImg") {
            //选择图片
            requestPhotoPermission()
        }
    }

    /**
     * On success the picker opens with request 1001 and its result arrives in onActivityResult; on
     * failure a toast is shown and nothing else happens.
     */
    private fun requestPhotoPermission() {
        PermissionManager().requestAlbumPermission(this, object : PermissionManager.PermissionRequstCallBack() {
            override fun onSuccess() {
                PhotoPickJumpHelper.jumpBothPick(this@HjReactActivity, GALLERY_REQ_CODE_SOLO)
            }

            override fun onFail() {
                ToastUtils.showToast("\u8bf7\u6253\u5f00\u76f8\u5173\u6743\u9650\u540e\u4f7f\u7528")
            }
        })

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: BackEvent?) {
        // The event's uuld field is compared as it stands; a null event yields null, which never
        // equals the non-null uuid.
        if (this.uuid == event?.uuld) {
            finish()
        }
    }

    companion object {
        /**
         * Does nothing unless the URL has pageName. Every query parameter, including pageName and
         * bundleKey, is copied as a string, and params then overwrite same keys. For example,
         * "?pageName=home&id=5" with params {id:"7"} gives id=7, bundleKey "NativePage", and the
         * loading overlay shown.
         */
        fun startFromUri(context: Context, url: String, params: Map<String, String>) {
            val uri = Uri.parse(url)
            val page = uri.getQueryParameter("pageName")
            //bundleKey为空，在跳转时进行自动兜底
            val bundleKey = uri.getQueryParameter("bundleKey") ?: "NativePage"
            // Only the exact value "1" hides the overlay; any other value or no parameter shows
            // it.
            var hideLoadingView = uri.getQueryParameter("hideLoadingView") == "1"
            if (page != null) {
                val bundle = Bundle()
                uri.queryParameterNames?.forEach {
                    bundle.putString(it, uri.getQueryParameter(it))
                }
                params.forEach {
                    bundle.putString(it.key, it.value)
                }
                start(context, page, bundleKey, bundle, !hideLoadingView, "")
            }
        }

        /**
         * 打开HjReactActivity页面
         */
        @JvmOverloads
        fun start(
            context: Context,
            page: String,
            bundleKey: String,
            initBundle: Bundle,
            useLoading: Boolean = false,
            loadingBg: String = ""
        ) {
            // These extras are read lazily later by the delegate and the useLoading,
            // loadingBgColor and pageName properties, so the key names must match those readers.
            val intent = Intent(context, HjReactActivity::class.java)
            intent.putExtra("page", page)
            intent.putExtra("initBundle", initBundle)
            intent.putExtra("bundleKey", bundleKey)
            intent.putExtra("loadingBg", loadingBg)
            intent.putExtra("useLoading", useLoading)
            context.startActivity(intent)
        }

        /**
         * An empty or missing value gives 0, a fully transparent colour; an unparseable string
         * such as "blue-ish" gives Color.WHITE; "#FF0000" parses to red.
         */
        private fun parseLoadingBgColor(activity: HjReactActivity): Int {
            val loadingBg = activity.intent?.getStringExtra("loadingBg")
            return if (loadingBg.isNullOrEmpty()) {
                0
            } else {
                runCatching { Color.parseColor(loadingBg) }
                    .getOrNull() ?: Color.WHITE
            }
        }

        private fun readPageFromIntent(activity: HjReactActivity): String? {
            return activity.intent.getStringExtra("page")
        }

        private fun readUseLoadingExtra(activity: HjReactActivity): Boolean {
            // Defaults to false when the extra is absent, matching the default in start.
            val useLoading = activity.intent?.getBooleanExtra("useLoading", false) ?: false
            return useLoading
        }

        private const val TAG = "HjReactActivity"

        /** Set once the first React Native page of this process has started loading. */
        private var rnLoaded = false

        /** True only for the first React Native page that loads in this process. */
        private fun isRnFirstLoad(): Boolean {
            val first = !rnLoaded
            // Companion state, so the flag is shared by every instance for the lifetime of the
            // process.
            rnLoaded = true
            return first
        }
    }
}
