/*
 * Bridges comment-game calls from an H5 page to a cloud-game fragment and relays that fragment's
 * results back to JavaScript. JS calls enter through onCommentGameCall and are parsed by the
 * CommentGameJsBridge. They come back as typed events that start or restart the TcrFragment, send
 * it messages or mock events, start a session on it, or stop it. The fragment reports back through
 * the TcrEventListener callbacks, which answer via the bridge or the callJs lambda. tcrFragment
 * holds the fragment this delegate added and doubles as the active flag; the container view is
 * resolved lazily once and also hosts the CloudGameController.
 */
package com.bralefen.detail

import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import com.engine.logfile.LogManagerLite
import com.bralefen.detail.commentgame.CommentGameJSArgs
import com.bralefen.detail.commentgame.CommentGameJsBridge
import com.bralefen.h5plugin.H5CommentGameListener
import com.bralefen.h5plugin.utils.JSBridgeUtil
import com.bralefen.tcr.CloudGameController
import com.bralefen.tcr.TcrEventListener
import com.bralefen.tcr.TcrFragment
import com.bralefen.tcr.TcrInitializeArgs
import com.bralefen.tcr.TcrViewModel.TcrChannelEvent
import com.bralefen.tcr.toEvents
import org.json.JSONObject

class WatchesTcrDelegate(
    private val fm: FragmentManager,
    private val containerFinder: () -> View,
    private val callJs: (method: String, callback: String, params: JSONObject) -> Unit
) : TcrEventListener, H5CommentGameListener {

    private var tcrFragment: TcrFragment? = null
    private var cloudGameController: CloudGameController? = null

    /**
     * Renaming the JVM getter avoids a clash with the explicit getContainerView() below; the lazy
     * delegate calls containerFinder only on first access.
     */
    @get:JvmName("containerViewValue")
    private val containerView: View by lazy { findContainer() }

    private val jsBridge = CommentGameJsBridge(
        onJsEvent = ::dispatchJsEvent,
        callJs = ::invokeJsCallback
    )

    override fun onCommentGameCall(method: String?, callback: String?, params: JSONObject?) {
        jsBridge.dispatchJsCalls(method, callback, params)
    }

    private fun dispatchJsEvent(callback: String?, event: CommentGameJSArgs?) {
        when (event) {
            // A null event is ignored without any reply to JS.
            null -> {}
            is CommentGameJSArgs.Initialize -> startTcrFromJs(callback, event)
            is CommentGameJSArgs.SendMessageEvent -> sendMessage(callback, event)
            is CommentGameJSArgs.MockEvent -> handleMockEvent(event)
            is CommentGameJSArgs.StopEvent -> handleStopEvent()
            is CommentGameJSArgs.StartEvent -> handleStartEvent(event)
        }
    }

    private fun invokeJsCallback(callback: String, jsonObject: JSONObject) {
        // Success replies always use errno 0 with an empty message. The call throws if
        // buildResult returns null.
        val data = JSBridgeUtil.buildResult(0, "", jsonObject)!!
        callJs("", callback, data)
    }

    private fun findContainer(): View {
        return containerFinder()
    }

    private fun getContainerView(): View = containerView

    private fun startTcrFromJs(callback: String?, event: CommentGameJSArgs.Initialize) {
        // A missing callback becomes an empty string, so TcrInitializeArgs always gets a non-null
        // value.
        startTcr(TcrInitializeArgs(callback.orEmpty(), event))
    }

    fun startTcr(args: TcrInitializeArgs?) {
        // A started fragment is stopped and removed synchronously first, so the lookup below finds
        // nothing and a fresh fragment is added; otherwise a fragment still found under the tag is
        // restarted with the new args instead.
        removeTcrFragment()
        val fragment = fm.findFragmentByTag("TcrFragment") as? TcrFragment
        if (fragment == null) {
            val newFragment = TcrFragment.newInstance(args)
            // The add commits asynchronously, so tcrFragment is assigned before the fragment is
            // attached.
            fm.beginTransaction().add(getContainerView().id, newFragment, "TcrFragment").commitAllowingStateLoss()
            tcrFragment = newFragment
        } else {
            fragment.restartTcr(args)
        }
    }

    private fun removeTcrFragment() {
        tcrFragment?.let {
            if (it.isTcrStarted()) {
                it.stopTcr()
                fm.beginTransaction().remove(it).commitNowAllowingStateLoss()
            }
        }
    }

    fun closeTcr() {
        LogManagerLite.getInstance().log("TcrViewModel", "endTcr")
        val fragment = fm.findFragmentByTag("TcrFragment") as? TcrFragment
        if (fragment != null) {
            fragment.stopTcr()
            fm.beginTransaction().remove(fragment).commitAllowingStateLoss()
        }
        // Cleared even when no tagged fragment was found, so isTcrActive reports false afterwards.
        tcrFragment = null
    }

    private fun handleMockEvent(event: CommentGameJSArgs.MockEvent) {
        // Ignored when this delegate holds no fragment.
        tcrFragment?.sendMockEvents(event.toEvents())
    }

    private fun handleStartEvent(event: CommentGameJSArgs.StartEvent) {
        tcrFragment?.startSession(event.serverSession)
    }

    private fun handleStopEvent() {
        closeTcr()
    }

    override fun onSessionResult(
        callback: String,
        success: Boolean,
        clientSession: String,
        reconnection: Boolean
    ) {
        jsBridge.sendInitResult(callback, success, clientSession, reconnection)
    }

    private fun sendMessage(callback: String?, event: CommentGameJSArgs.SendMessageEvent) {
        tcrFragment?.sendMessage(callback, event.port, event.message)
    }

    override fun onChannelEvent(callback: String?, channelEvent: TcrChannelEvent) {
        // Channel events reply with an empty method name, and with an empty callback when none was
        // given.
        callJs("", callback.orEmpty(), channelEvent.toJsonObject())
    }

    override fun onError(errorcode: Int, errmsg: String) {
        jsBridge.sendError(errorcode, errmsg)
        // The error is sent to JS before the fragment is torn down.
        closeTcr()
    }

    fun attachToParent(parent: ViewGroup, index: Int) {
        // The controller is built once around the container and reused until releaseCloudGame
        // clears it.
        if (cloudGameController == null) {
            cloudGameController = CloudGameController(getContainerView())
        }
        cloudGameController?.attachTo(parent, index)
    }

    fun releaseCloudGame() {
        cloudGameController?.release()
        cloudGameController = null
    }

    fun isTcrActive(): Boolean {
        return tcrFragment != null
    }

}
