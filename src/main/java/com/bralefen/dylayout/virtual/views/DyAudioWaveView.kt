/*
 * Drives an audio-wave render view for the user of the nearest seat ancestor, so the wave is shown
 * only when that user's audio should be visualised. refreshBinding walks up the tree, decides
 * whether the node is eligible, and binds to or unbinds from the seat's uid, resetting state and
 * history whenever that uid changes. onSpectrumFrame accepts only frames whose uid matches the
 * bound one, feeds them to AudioWaveState and asks the frame scheduler for a frame. destroy flips
 * an atomic flag once and posts release through ThreadUtils; from then on the public entry points
 * return early.
 */
package com.bralefen.dylayout.virtual.views

import android.os.SystemClock
import android.view.View
import com.bralefen.dylayout.AudioWaveDiagnostics
import com.bralefen.dylayout.AudioWaveHistory
import com.bralefen.dylayout.AudioWaveState
import com.bralefen.dylayout.render.DyAudioWaveRenderView
import com.bralefen.dylayout.render.IRenderView
import com.bralefen.dylayout.virtual.DyContext
import com.bralefen.rtc.spectrum.SpectrumFrame
import com.bralefen.thread.ThreadUtils
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONObject

class DyAudioWaveView(dyContext: DyContext, json: JSONObject) : DyView(dyContext, json) {
    private val diagnostics = AudioWaveDiagnostics("node")
    val state = AudioWaveState()
    val history = AudioWaveHistory()
    /**
     * Each of the three prop paths (parse, update and change) trims the value. Here it only feeds
     * the binding log, which records whether it is non-empty.
     */
    var url: String = ""
        private set

    /**
     * Holds the uid whose spectrum frames are accepted. It is null while the node is ineligible,
     * so frames carrying a uid are rejected.
     */
    private var boundUid: String? = null
    private var released = false
    /**
     * Can be set from any thread by destroy and blocks all work before the posted release runs;
     * released guards release itself.
     */
    private val disposeRequested = AtomicBoolean()

    override fun createRenderView(): IRenderView {
        return DyAudioWaveRenderView(dyContext, this, parentView)
    }

    override fun parseProps(propJson: JSONObject) {
        super.parseProps(propJson)
        url = propJson.optString("url", "").trim()
    }

    override fun updateProps(propJson: JSONObject) {
        super.updateProps(propJson)
        if (propJson.has("url")) {
            url = propJson.optString("url", "").trim()
        }
    }

    override fun onPropChanged(prop: String, value: String?) {
        super.onPropChanged(prop, value)
        if (prop == "url") {
            url = value.orEmpty().trim()
        }
    }

    override fun destroy() {
        // compareAndSet lets only the first destroy call post a release, so a repeated destroy
        // does nothing.
        if (!disposeRequested.compareAndSet(false, true)) return
        ThreadUtils.post {
            release()
        }
    }

    private fun release() {
        if (released) return
        released = true
        // Reset runs first and clears the state, the history and the render. The node then leaves
        // the frame scheduler, and super.destroy ends the render view.
        reset()
        dyContext.frameScheduler().removeNode(this)
        super.destroy()
    }

    private val audioRenderView: DyAudioWaveRenderView?
        get() = renderView as? DyAudioWaveRenderView

    /**
     * Reports false as soon as destroy is called, even before the posted release has run.
     */
    fun isActive(): Boolean = state.isActive() && !disposeRequested.get()

    fun refreshBinding() {
        if (disposeRequested.get()) return
        val seat = findSeatView()
        var visible = true
        var isCurrentBranch = false
        // The walk starts at this node, so its own visibility and detached flag count as well as
        // those of every ancestor.
        var current: DyBaseView? = this
        while (current != null) {
            if (current.visibility != View.VISIBLE || current.detached.get()) {
                visible = false
            }
            // The branch counts only if the seat's rootView, or its audioView when rootView is
            // null, is this node or one of its ancestors.
            val expectedRoot: DyBaseView? = seat?.rootView ?: seat?.audioView
            if (current === expectedRoot) {
                isCurrentBranch = true
            }
            current = current.parent
        }
        val user = seat?.user
        val uid = seat?.uid
        val render = audioRenderView
        // The wave needs audio that is open and allowed while video is not both open and allowed.
        // For example, a user with open and allowed audio and video makes eligible false, so
        // safeUid is null and the node unbinds.
        val eligible =
            seat != null &&
                !uid.isNullOrEmpty() &&
                dyContext.frameScheduler().isRoomEnabled &&
                visible &&
                isCurrentBranch &&
                user != null &&
                user.isProomOpenAudio() &&
                user.isProomAllowAudio() &&
                !(user.isProomOpenVideo() && user.isProomAllowVideo()) &&
                render?.isNodeVisible() == true
        val safeUid = if (eligible) uid else null
        // Ids and uids are logged as hex hash codes rather than raw values; logIfChanged keys the
        // entry by "binding".
        diagnostics.logIfChanged(
            "binding",
            "nodeTag=${Integer.toHexString(id.hashCode())} seat=${seat?.seatId} " +
                "uidTag=${safeUid?.let { Integer.toHexString(it.hashCode()) }} eligible=${safeUid != null} " +
                "room=${dyContext.frameScheduler().isRoomEnabled} branch=$isCurrentBranch visible=$visible " +
                "user=${user != null} open=${user?.isProomOpenAudio()} allow=${user?.isProomAllowAudio()} " +
                "video=${user != null && user.isProomOpenVideo() && user.isProomAllowVideo()} " +
                "attachedShown=${render?.isNodeVisible()} url=${url.isNotEmpty()}"
        )
        // The node resets only when the uid changes, so a repeated refresh for the same uid keeps
        // the accumulated state and history.
        if (safeUid != boundUid) {
            reset()
            boundUid = safeUid
            if (safeUid != null) state.start()
        }
        audioRenderView?.updateCanPlay(safeUid != null)
    }

    /**
     * The search starts at the parent, so the node itself is never returned even if it were a
     * DySeatView.
     */
    fun findSeatView(): DySeatView? {
        var current = parent
        while (current != null) {
            if (current is DySeatView) return current
            current = current.parent
        }
        return null
    }

    fun reset() {
        boundUid = null
        state.reset()
        history.reset()
        audioRenderView?.resetRender()
    }

    fun updateVisibility(now: Double, reduceMotion: Boolean) {
        if (disposeRequested.get()) return
        refreshBinding()
        // When state.updateVisibility returns false, the history is cleared and rendering stops;
        // otherwise only the geometry is refreshed.
        if (state.updateVisibility(now, reduceMotion)) {
            audioRenderView?.refreshGeometry()
        } else {
            history.reset()
            audioRenderView?.stopRendering()
        }
        diagnostics.logIfChanged(
            "visibility",
            "hidden=${state.isHidden()} active=${state.isActive()} reduceMotion=$reduceMotion"
        )
    }

    fun onSpectrumFrame(frame: SpectrumFrame) {
        // The binding is refreshed first, so a frame that arrives after a seat change is checked
        // against the current uid.
        refreshBinding()
        if (disposeRequested.get() || boundUid != frame.uid) {
            diagnostics.logThrottled("unmatched") {
                "destroyed=$released bound=${boundUid != null} " +
                    "receivedTag=${Integer.toHexString(frame.uid.hashCode())}"
            }
            return
        }
        // Converts nanoseconds to seconds; for example, 5_250_000_000 ns gives 5.25.
        val now = SystemClock.elapsedRealtimeNanos() / 1_000_000_000.0
        // This is read before accept, so the log's "ordered" flag compares the frame with the
        // previous source time.
        val staleAfter = state.lastSourceTime()
        val accepted = state.accept(frame.bands, frame.sourceTimeSeconds, now)
        diagnostics.logThrottled("frame") {
            "accepted=$accepted enabled=${state.isEnabled()} bands=${frame.bands.size} " +
                "ageMs=${(now - frame.sourceTimeSeconds) * 1_000.0} " +
                "ordered=${frame.sourceTimeSeconds > staleAfter} " +
                "valuesValid=${frame.bands.all { !it.isInfinite() && !it.isNaN() && it in 0.0..1.0 }} " +
                "peak=${frame.bands.maxOrNull()} active=${state.isActive()}"
        }
        // Only accepted frames request a new frame from the scheduler.
        if (accepted) dyContext.frameScheduler().scheduleFrame()
    }

    companion object
}
