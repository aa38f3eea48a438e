/*
 * Routes data between an H5 page and native views. Dispatched native view infos go into a shared
 * flow, and a lifecycle-scoped collector adds an H5NativeFragment on the first info and binds each
 * distinct info once that fragment is resumed. Native clicks and outgoing H5Call events travel
 * through their own buffered shared flows for callers to collect. Touch points are tested against
 * regions given to setRegions. handleH5Native must be running for dispatched infos to reach a
 * fragment.
 */
package com.bralefen.detail.watch.live.biz

import android.graphics.Rect
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.withResumed
import com.engine.logfile.LogManager
import com.engine.logfile.logMessage
import com.bralefen.detail.view.H5NativeView
import com.bralefen.detail.watch.live.biz.h5.event.H5Call
import com.bralefen.detail.watch.live.biz.h5.event.H5ClickKnightEvent
import com.bralefen.detail.watch.live.biz.h5.event.H5NetworkQualityChangeEvent
import com.bralefen.detail.watch.live.biz.h5.event.OnTimeReceiveEvent
import com.bralefen.detail.watch.live.biz.h5.nativeview.NativeViewInfoDispatcher
import com.bralefen.detail.watch.live.biz.h5native.H5NativeFragment
import com.bralefen.h5plugin.H5PluginManager
import com.bralefen.h5plugin.info.NativeViewInfo
import com.bralefen.views.H5PluginWebView
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

class H5NativeManager(val fm: FragmentManager, val container: Int) :
    NativeViewInfoDispatcher, H5NativeView.H5NativeViewListener {

    /**
     * There is no replay and a one-slot buffer that drops the oldest, so tryEmit never fails and
     * only the newest pending info waits for a slow collector. Infos emitted while nothing
     * collects are lost.
     */
    private val viewInfoFlow =
        MutableSharedFlow<NativeViewInfo>(0, 1, BufferOverflow.DROP_OLDEST)

    /**
     * Up to 1000 clicks are buffered. Once the buffer is full, tryEmit returns false and the click
     * is dropped instead of suspending.
     */
    val clickFlow = MutableSharedFlow<NativeViewClick>(0, 1000, BufferOverflow.SUSPEND)
    private val eventMutableFlow = MutableSharedFlow<H5Call>(0, 1000, BufferOverflow.DROP_OLDEST)
    val eventFlow: SharedFlow<H5Call>
        get() = eventMutableFlow

    var webView: H5PluginWebView? = null
    var nativeEnabled: Boolean = false
    /**
     * True only when both the plugin-wide switch and this instance's flag are on.
     */
    val isNativeEnabled: Boolean
        get() = H5PluginManager.isH5NativeEnabled() && nativeEnabled

    fun handleH5Native(scope: LifecycleCoroutineScope): Job = scope.launch {
        var h5NativeFragment: H5NativeFragment? = null
        // collectLatest cancels the wait for an earlier info when a new one arrives, so only the
        // latest is bound. Consecutive equal infos are skipped.
        viewInfoFlow.distinctUntilChanged().collectLatest { viewInfo ->
            // The fragment is created lazily on the first view info
            if (h5NativeFragment == null) {
                h5NativeFragment = H5NativeFragment.newInstance()
                // commit is asynchronous, so the fragment is not resumed yet; withResumed below
                // suspends until it is.
                fm.beginTransaction()
                    .add(container, h5NativeFragment!!, "H5NativeFragment")
                    .commit()
            }

            h5NativeFragment?.withResumed {
                h5NativeFragment?.bindViewInfo(viewInfo)
            }
        }
    }

    override fun dispatchNativeViewInfo(nativeViewInfo: NativeViewInfo) {
        viewInfoFlow.tryEmit(nativeViewInfo)
    }

    override fun onViewClick(callback: String, key: String) {
        logMessage("H5NativeManager", "onclick callback:$callback key:$key")
        clickFlow.tryEmit(NativeViewClick(callback, key))
    }

    fun postKnightClick(liveId: String?, authorId: String?, showDialog: Boolean) {
        val h5Call = H5ClickKnightEvent(liveId, authorId, showDialog)
        postEvent(h5Call)
    }

    fun postEvent(event: H5Call) {
        eventMutableFlow.tryEmit(event)
    }

    private var regions: ArrayList<Rect>? = null

    /**
     * Bounds are inclusive: for a region with left 0, top 0, right 100 and bottom 50, the point
     * (100, 50) hits. Returns false when no regions are set.
     */
    fun hitTest(x: Float, y: Float): Boolean {
        "h5热区：触摸点坐标   x= $x   y= $y"
        if (regions.isNullOrEmpty()) {
            return false
        }

        return regions!!.any { r ->
            if (r != null) {
                x <= r.right && x >= r.left && y <= r.bottom && y >= r.top
            } else {
                false
            }.apply {
                if (this) LogManager.getInstance().log("H5NativeManager", "h5热区：命中热区")
            }
        }
    }

    fun postNetworkQuality(txQuality: Int) {
        postEvent(H5NetworkQualityChangeEvent(txQuality))
    }

    fun setRegions(regions: ArrayList<Rect>?) {
        this.regions = regions
    }

    fun postTimeReceive(countDownId: String?, total: Long) {
        postEvent(OnTimeReceiveEvent(countDownId, total))
    }

    companion object
}
