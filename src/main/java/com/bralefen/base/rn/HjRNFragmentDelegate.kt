/*
 * Connects a fragment to a React Native instance and runs one page in it. initReactInstance picks
 * the instance manager for a bundle, createView builds a frame with a Fabric ReactRootView and an
 * optional loading layer, and startWithArgs starts the app "HjRnApp" with the page props. Resume
 * and pause keep the host resumed or paused through HjRNHostLifecycleCoordinator, and
 * onDestroyView unmounts. Event flows filtered by the uuid sent to JS drive touch interception,
 * loading dismissal and the load reports, and events to JS are emitted on the UI thread.
 */
package com.bralefen.base.rn

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.engine.logfile.logMessage
import com.facebook.react.ReactInstanceManager
import com.facebook.react.ReactRootView
import com.facebook.react.bridge.UiThreadUtil
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.bralefen.apmlibrary.ReportManager
import com.bralefen.base.LoadingManager
import com.bralefen.base.rn.HjRNFragment.Companion.HJRNFragmentArgs
import com.bralefen.base.rn.events.RNGlobalEventFlow
import com.bralefen.network.HttpConstant
import com.bralefen.rnload.RNLoadApplication
import java.util.UUID
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first

internal class HjRNFragmentDelegate(private val fragment: Fragment) {
    private val tag = "HjRNFragmentDelegate"
    /**
     * Identifies this delegate in log lines and is the uuid sent to JS when initProperties carries
     * none.
     */
    private val uuid = UUID.randomUUID().toString()
    /**
     * Resolved on first access and then cached; requireContext throws if the fragment is not
     * attached at that moment.
     */
    private val contextLazy = lazy { resolveContext() }
    private val useLoadingLazy = lazy { readUseLoading() }
    /**
     * Set in initReactInstance; the render report measures elapsed time from this value.
     */
    private var startTime = -1L
    private var reactInstanceManager: ReactInstanceManager? = null
    private var reactRootView: ReactRootView? = null
    private var loadingManager: LoadingManager? = null
    private var loadingContainer: ViewGroup? = null
    /**
     * True between a successful resumeHost and the next detach, so repeated pauses or a pause
     * after destroy do not call the coordinator twice.
     */
    private var hostAttached: Boolean = false
    /**
     * Kept so that detach pauses with the same activity used for resume, even after the fragment
     * is no longer added.
     */
    private var attachedActivity: Activity? = null
    private var args: HJRNFragmentArgs? = null

    val context: Context
        get() = contextLazy.value

    val reactRoot: ReactRootView?
        get() = reactRootView

    fun initReactInstance(bundleKey: String) {
        startTime = System.currentTimeMillis()
        // Walks up the parent fragments to the nearest HjRnFragmentHolder and falls back to the
        // activity; without a holder host, the application's RNLoadApplication serves the bundle
        // with entry "index", and if neither exists the manager stays null.
        var parent = fragment.parentFragment

        while (parent != null && parent !is HjRnFragmentHolder) {
            parent = parent.parentFragment
        }
        val holder = parent as? HjRnFragmentHolder
            ?: fragment.activity as? HjRnFragmentHolder
        val reactNativeHost = holder?.getReactNativeHost(bundleKey)
        if (reactNativeHost == null) {
            val context = fragment.requireContext().applicationContext
            val rnLoadApplication = context as? RNLoadApplication
            reactInstanceManager = rnLoadApplication?.getReactNativeHost(bundleKey, "index")?.reactInstanceManager
        } else {
            reactInstanceManager = reactNativeHost.reactInstanceManager
        }
        // The manager is registered with RNGlobalEventFlow even when it is null.
        RNGlobalEventFlow.addInstanceManager(reactInstanceManager)
    }

    /**
     * The root view fills the outer frame with the given gravity; the loading wrapper is added
     * after it, so it is drawn on top until it is dismissed.
     */
    fun createView(width: Int, height: Int, gravity: Int): View {
        val reactContentView = FrameLayout(context).apply {
            layoutParams = ViewGroup.LayoutParams(width, height)
        }
        val rootView = ReactRootView(reactContentView.context).apply {
            setIsFabric(true)
        }
        reactRootView = rootView
        val layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        ).apply {
            this.gravity = gravity
        }
        reactContentView.addView(rootView, layoutParams)
        if (useLoading) {
            val loadingWrapper = FrameLayout(reactContentView.context)
            loadingContainer = loadingWrapper
            val loadingLayoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            reactContentView.addView(loadingWrapper, loadingLayoutParams)
        }
        return reactContentView
    }

    fun startWithArgs(args: HJRNFragmentArgs) {
        this.args = args
        val jsUuid = args.initProperties?.getString("uuid") ?: uuid
        // When initProperties exists, that same Bundle is changed in place; entries from
        // buildCommonParams are put last, so a same-named key would replace page or uuid.
        val extraBundle = (args.initProperties ?: Bundle()).apply {
            putBoolean("concurrentRoot", true)
            putString("page", args.pageName)
            // A uuid already in initProperties is kept for JS. Otherwise this delegate's uuid is
            // sent, and the flow filters below match on the uuid sent.
            putString("uuid", jsUuid)
            buildCommonParams().forEach {
                putString(it.key, it.value)
            }
        }
        // Without an instance manager (no React Native host serves the bundle) the page is not
        // started, as tryAttachHost below skips the host.
        reactInstanceManager?.let { reactRootView?.startReactApplication(it, "HjRnApp", extraBundle) }
        tryAttachHost("onViewCreated")
        // Collects only while the lifecycle is at least CREATED and restarts collection if the
        // fragment comes back to that state.
        fragment.lifecycleScope.launch {
            fragment.repeatOnLifecycle(Lifecycle.State.CREATED) {
                RNDisallowIntercept
                    .disallowInterceptFlow
                    .filter {
                        it.uuid == jsUuid
                    }
                    .collect {
                        // 禁止父控件拦截触摸事件
                        reactRoot?.parent?.requestDisallowInterceptTouchEvent(it.disallow)
                    }
            }
        }
        // The overlay appears only when createView made a loading container.
        if (useLoading) {
            loadingContainer?.let {
                val manager = LoadingManager(it)
                loadingManager = manager
                manager.show()
            }
        }
        // Taken once at start and handed to the report when the first render arrives.
        val fLaunch: Boolean = consumeFirstLaunch()
        // Waits for the first render event with this uuid, then dismisses loading and reports the
        // time since initReactInstance; for example, a start at 1000 ms and a render at 3500 ms
        // report 2500 ms.
        fragment.lifecycleScope.launch {
            RNAppRender.appRenderFlow.filter {
                it.uuid == jsUuid
            }.first()
            loadingManager?.dismiss()
            val end = System.currentTimeMillis()
            val timeCost = end - startTime
            reportLoadTooLong(timeCost, fLaunch)
        }
        // Only the first page-not-exist event for this uuid counts, and it is reported only when
        // its pageName equals the page started; TextUtils.equals also treats two nulls as equal.
        fragment.lifecycleScope.launch {
            val event = RNPageNotExist.pageNotExistFlow.filter {
                it.uuid == jsUuid
            }.first()
            loadingManager?.dismiss()
            val end = System.currentTimeMillis()
            val timeCost = end - startTime
            if (TextUtils.equals(this@HjRNFragmentDelegate.args?.pageName, event.pageName)) {
                reportPageNotExist()
            }
        }
    }

    /**
     * The host is detached before unmounting, and the view references are cleared so that a later
     * createView builds fresh ones.
     */
    fun onDestroyView() {
        detachHost("onDestroyView")
        reactRootView?.unmountReactApplication()
        reactRootView = null
        loadingManager = null
        loadingContainer = null
    }

    /**
     * Also re-attaches after an earlier pause, as tryAttachHost can run any number of times.
     */
    fun onResume() {
        tryAttachHost("onResume")
    }

    fun onPause() {
        detachHost("onPause")
    }

    fun emitMapEvent(eventName: String, args: WritableMap?) {
        postToUiThread(eventName, args)
    }

    fun emitArrayEvent(eventName: String, args: WritableArray?) {
        postToUiThread(eventName, args)
    }

    /**
     * Runs the send inline when already on the UI thread, otherwise posts it there.
     */
    private fun postToUiThread(eventName: String, args: Any?) {
        val runnable = Runnable {
            sendEvent(eventName, args)
        }
        if (UiThreadUtil.isOnUiThread()) {
            runnable.run()
        } else {
            UiThreadUtil.runOnUiThread(runnable)
        }
    }

    private fun sendEvent(eventName: String, args: Any?) {
        // While resumed, each event re-attaches the host first. The event is then dropped when the
        // fragment is detached, the activity is finishing, or there is no instance manager.
        if (fragment.isResumed && !tryAttachHost("sendEvent:$eventName")) {
            return
        }
        // When the fragment is not resumed the event is sent without attaching; with no current
        // React context, for example before start or after unmount, nothing is emitted.
        reactRootView?.currentReactContext
            ?.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            ?.emit(eventName, args)
    }

    /**
     * Checks run in order (attached, activity alive, manager present), and only when all pass is
     * the host resumed and the activity recorded; the coordinator may get repeated resumes from
     * the same owner, from view creation, onResume and each event.
     */
    private fun tryAttachHost(source: String): Boolean {
        val currentActivity = findHostActivity(fragment)
        if (currentActivity == null) {
            Log.e(tag, "$source skipped, fragment is not attached. pageName=${args?.pageName}, uuid=$uuid")
            return false
        }
        if (currentActivity.isFinishing || currentActivity.isDestroyed) {
            Log.e(tag, "$source skipped, activity is finishing or destroyed. pageName=${args?.pageName}, uuid=$uuid")
            return false
        }
        val instanceManager = reactInstanceManager
        if (instanceManager == null) {
            Log.e(tag, "$source skipped, reactInstanceManager is null. pageName=${args?.pageName}, uuid=$uuid")
            return false
        }
        HjRNHostLifecycleCoordinator.resumeHost(instanceManager, this, currentActivity)
        hostAttached = true
        attachedActivity = currentActivity
        return true
    }

    /**
     * Does nothing unless attached; with no manager it only clears the state, and with no activity
     * it removes this owner instead of pausing.
     */
    private fun detachHost(source: String) {
        if (!hostAttached) {
            return
        }
        val instanceManager = reactInstanceManager
        if (instanceManager == null) {
            hostAttached = false
            attachedActivity = null
            return
        }
        val currentActivity = attachedActivity ?: findHostActivity(fragment)
        if (currentActivity == null) {
            Log.e(tag, "$source skipped, fragment is not attached. pageName=${args?.pageName}, uuid=$uuid")
            HjRNHostLifecycleCoordinator.removeOwner(instanceManager, this)
            hostAttached = false
            attachedActivity = null
            return
        }
        HjRNHostLifecycleCoordinator.pauseHost(instanceManager, this, currentActivity)
        hostAttached = false
        attachedActivity = null
    }

    private val useLoading: Boolean
        get() = useLoadingLazy.value

    private fun resolveContext(): Context = fragment.requireContext()

    /**
     * Missing arguments or a missing key both give false.
     */
    private fun readUseLoading(): Boolean = fragment.arguments?.getBoolean("useLoading", false) ?: false

    /**
     * Launched in the fragment's lifecycleScope, so it is cancelled with the fragment; it logs and
     * reports on every first render, whatever the time taken.
     */
    private fun reportLoadTooLong(timeCost: Long, fLaunch: Boolean): Job = fragment.lifecycleScope.launch {
        val loadName = args?.pageName
        logMessage(tag, "loadRNPage_fragment cost too long timeCost:$timeCost,pageName:$loadName")
        ReportManager.reportLoadTooLong(timeCost, loadName, HttpConstant.environment, fLaunch)
    }

    private fun reportPageNotExist(): Job = fragment.lifecycleScope.launch {
        val loadName = args?.pageName
        logMessage(tag, "loadRNPage_fragment page not exist,pageName:$loadName")
        ReportManager.reportPageNotExist(loadName, HttpConstant.environment)
    }
}

/**
 * Activity the fragment is currently attached to, or null when it is not attached.
 */
private fun findHostActivity(fragment: Fragment): Activity? =
    if (fragment.isAdded) fragment.activity else null
