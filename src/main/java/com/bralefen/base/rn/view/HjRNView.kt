/*
 * Hosts one React Native page inside a FrameLayout. loadPage clears any earlier page, builds a new
 * Fabric ReactRootView with an optional loading overlay, takes a ReactInstanceManager from the
 * application, and starts the "HjRnApp" component with the page name, this view's uuid and common
 * parameters. The view then listens on the app's EventBus for render and page-not-exist events,
 * acting only on those carrying its own uuid, to hide the overlay and report load time or a
 * missing page. release tears all of this down, both at the start of each loadPage and on
 * lifecycle destroy.
 */
package com.bralefen.base.rn.view

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.engine.logfile.logMessage
import com.facebook.react.ReactInstanceManager
import com.facebook.react.ReactRootView
import com.facebook.react.bridge.Arguments
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.bralefen.apmlibrary.ReportManager
import com.bralefen.base.LoadingManager
import com.bralefen.base.rn.AppRenderArg
import com.bralefen.base.rn.PageNotExistArg
import com.bralefen.base.rn.buildCommonParams
import com.bralefen.base.rn.consumeFirstLaunch
import com.bralefen.bean.chat.ChatActivityIcon
import com.bralefen.manager.EventBusManager
import com.bralefen.network.HttpConstant
import com.bralefen.rnload.RNLoadApplication
import java.util.UUID
import org.greenrobot.eventbus.ThreadMode

class HjRNView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs), DefaultLifecycleObserver {
    private val tag = "HjRNView"
    /**
     * Fixed for the life of this view and sent to JS in the launch bundle; the event handlers
     * compare it with each event's uuid, so events meant for other HjRNView instances are ignored.
     */
    private val uuid = UUID.randomUUID().toString()
    private var reactRootView: ReactRootView? = null
    private var reactInstanceManager: ReactInstanceManager? = null
    private var loadingManager: LoadingManager? = null
    private var loadingContainer: ViewGroup? = null
    private var useLoading: Boolean = false
    private var pageName: String? = null
    private var jsPackageName: String? = null
    private var initProperties: Bundle? = null
    /**
     * Set at the start of each loadPage and subtracted from the render time; -1 means no page has
     * been loaded yet.
     */
    private var loadStartTime = -1L
    private var fabricEnabled = false
    /**
     * Later puts overwrite earlier ones, so initProperties cannot replace "page" or "uuid", and
     * the common parameters, put last, override any key that came before.
     */
    private fun startReactApp() {
        val bundle = Bundle().apply {
            putAll(initProperties ?: Bundle())
            putString("page", pageName)
            putString("uuid", uuid)
            putBoolean("concurrentRoot", true)
            buildCommonParams().forEach {
                putString(it.key, it.value)
            }
        }
        // Registering before startReactApplication means an AppRenderArg posted during start-up is
        // still received; the isRegistered guard is needed because EventBus throws on a duplicate
        // register.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this)
        }
        reactRootView?.startReactApplication(
            reactInstanceManager,
            "HjRnApp",
            bundle
        )
        // When the view was built with a non-Activity context, this resolves to null, and
        // onHostResume receives null.
        reactInstanceManager?.onHostResume(context as? Activity)
    }

    /**
     * Runs on every matching render event, with no threshold applied here; the fabricEnabled value
     * sent is whatever the latest loadPage set.
     */
    private fun reportSlowLoad(timeCost: Long) {
        logMessage(
            tag,
            "loadRNPage_RNView cost too long timeCost:$timeCost,pageName:$pageName"
        )
        ReportManager.reportRNLoadTimeCost(
            timeCost,
            pageName,
            HttpConstant.RN_VERSION_NAME,
            fabricEnabled
        )
    }

    private fun reportPageNotExist() {
        logMessage(
            tag,
            "loadRNPage_RNView page not exist,pageName:$pageName"
        )
        ReportManager.reportRNPageNotExist(
            pageName,
            HttpConstant.RN_VERSION_NAME,
        )
    }

    /**
     * The new root view is added first and the loading overlay after it, so the overlay draws on
     * top until hideLoading is called.
     */
    private fun rebuildReactView() {
        reactRootView?.unmountReactApplication()
        removeAllViews()
        reactRootView = ReactRootView(context).apply {
            setIsFabric(true)
            isFocusable = true
            isFocusableInTouchMode = true
            isClickable = true
        }
        addView(
            reactRootView,
            LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
            ).apply {
                gravity = Gravity.CENTER
            }
        )
        if (useLoading) {
            loadingContainer = FrameLayout(context).also {
                addView(
                    it,
                    LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT
                    )
                )
                loadingManager = LoadingManager(it).apply {
                    showLoading()
                }
            }
        }
        // Resolves to null when the application is not an RNLoadApplication. The host is keyed by
        // jsPackageName, or "NativePage" when that is null, plus "index".
        reactInstanceManager =
            (context.applicationContext as? RNLoadApplication)
                ?.getReactNativeHost(jsPackageName ?: "NativePage", "index")
                ?.reactInstanceManager
    }

    /**
     * Emits "PopularityActivityFinished" with a map whose "params" holds chat.json as a string.
     * Nothing is sent when json is null or the React context does not exist yet, and any exception
     * from emit is swallowed.
     */
    fun sendActivityIcon(chat: ChatActivityIcon) {
        chat.json?.apply {
            val msg = toString()
            val param = Arguments.createMap()
            param.putString("params", msg)
            try {
                reactRootView?.currentReactContext?.apply {
                    getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)?.emit(
                        "PopularityActivityFinished",
                        param
                    )
                }
            } catch (e: Exception) {
            }
        }
    }

    fun getJsPackageName() = jsPackageName

    fun getPageName() = pageName

    /**
     * The order matters: the timestamp is taken first, release clears the old page, then the new
     * arguments are stored, because rebuildReactView reads useLoading and jsPackageName and
     * startReactApp reads pageName and initProperties.
     */
    fun loadPage(
        pageName: String,
        initProperties: Bundle?,
        jsPackageName: String?,
        useLoading: Boolean,
    ) {
        loadStartTime = System.currentTimeMillis()
        release()
        this.pageName = pageName
        this.initProperties = initProperties
        this.jsPackageName = jsPackageName
        this.useLoading = useLoading

        rebuildReactView()
        startReactApp()

        fabricEnabled = consumeFirstLaunch()
    }

    /**
     * True before the first loadPage and after any release.
     */
    fun isRootViewNull() = reactRootView == null

    /**
     * Only the view and bridge references are cleared; pageName and jsPackageName keep their last
     * values, so the getters still return the last loaded page.
     */
    fun release() {
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this)
        }
        reactRootView?.unmountReactApplication()
        reactRootView = null
        loadingManager = null
        loadingContainer = null
        reactInstanceManager = null
    }

    /**
     * After a render event unregisters this view, attaching it to a window again re-registers it,
     * so later matching events are handled again.
     */
    override fun onAttachedToWindow() {
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this)
        }
        super.onAttachedToWindow()
    }

    /**
     * Runs only if this view has been added as an observer to some lifecycle.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        release()
    }

    override fun onDetachedFromWindow() {
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this)
        }
        super.onDetachedFromWindow()
    }

    /**
     * Reports the elapsed milliseconds. For example, a loadStartTime of 1000 and an event at 1850
     * reports 850. It then unregisters, so only the first render of a load is reported unless the
     * view is registered again.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(bean: AppRenderArg) {
        if (bean.uuid == uuid) {
            loadingManager?.hideLoading()
            reportSlowLoad(System.currentTimeMillis() - loadStartTime)
            if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
                EventBusManager.getInstance().getEventBus().unregister(this)
            }
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(bean: PageNotExistArg) {
        if (bean.uuid == uuid) {
            loadingManager?.hideLoading()
            System.currentTimeMillis()
            if (android.text.TextUtils.equals(pageName, bean.pageName)) {
                reportPageNotExist()
            }
        }
    }
}
