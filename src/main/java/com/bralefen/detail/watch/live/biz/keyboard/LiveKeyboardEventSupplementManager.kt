/*
 * Publishes keyboard change events by feeding direct notifications and heights measured by a soft
 * keyboard height provider through one arbiter, which drops repeats. Tracking only runs while the
 * lifecycle owner is resumed: onResume builds a fresh provider and posts its show on the decor
 * view, and onPause tears it down. A request counter lets a posted show detect that a later start
 * or cancel superseded it. startObserving must be called to attach to the lifecycle, and release
 * is terminal.
 */
package com.bralefen.detail.watch.live.biz.keyboard

import android.graphics.Rect
import android.view.Gravity
import android.view.View

import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

import com.bralefen.detail.watch.live.biz.editinput.event.LiveKeyboardChangeEvent
import com.bralefen.keybroad.SoftKeyboardHeightProvider

@StabilityInferred(parameters = 0)
internal class LiveKeyboardEventSupplementManager(
    private val lifecycleOwner: LifecycleOwner,
    private val hostActivity: FragmentActivity,
    private val publishEvent: (LiveKeyboardChangeEvent) -> Unit
) : DefaultLifecycleObserver {

    private val arbiter = LiveKeyboardEventArbiter()

    private var heightProvider: SoftKeyboardHeightProvider? = null
    private var pendingView: View? = null
    private var pendingRunnable: Runnable? = null
    /**
     * Bumped by every start and every cancel; a posted show runs only while its captured id still
     * matches.
     */
    private var requestId = 0
    private var observing = false
    /**
     * One-way flag: nothing sets it back, so after release every public entry returns early.
     */
    private var released = false

    fun startObserving() {
        if (observing || released) return
        observing = true
        // Adding an observer to an already resumed lifecycle dispatches onResume, so tracking
        // starts at once in that case.
        lifecycleOwner.lifecycle.addObserver(this)
    }

    fun resumeTracking() {
        // When not yet resumed, onResume starts tracking later instead.
        if (released || !lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) return
        startKeyboardTracking()
    }

    fun notifyKeyboardChanged(isKeyboardShow: Boolean, width: Int, height: Int) {
        arbiter.onKeyboardStateChanged(
            isKeyboardShow,
            width,
            height
        )?.let(publishEvent)
    }

    /**
     * Only provider heights are suppressed while marked; notifyKeyboardChanged still publishes.
     */
    fun markMessageInputCovered() {
        arbiter.addCoveredSource(LiveKeyboardCoveredSource.MESSAGE_INPUT)
    }

    fun unmarkMessageInputCovered() {
        arbiter.removeCoveredSource(LiveKeyboardCoveredSource.MESSAGE_INPUT)
    }

    fun release() {
        if (released) return
        released = true
        stopKeyboardTracking()
        arbiter.reset()
        if (observing) {
            lifecycleOwner.lifecycle.removeObserver(this)
            observing = false
        }
    }

    override fun onResume(owner: LifecycleOwner) {
        startKeyboardTracking()
    }

    override fun onPause(owner: LifecycleOwner) {
        stopKeyboardTracking()
    }

    override fun onDestroy(owner: LifecycleOwner) {
        release()
    }

    private fun startKeyboardTracking() {
        // Stopping first keeps at most one provider and one pending show alive.
        stopKeyboardTracking()
        if (released || !lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) return
        val decorView = hostActivity.window?.decorView ?: return
        val provider = SoftKeyboardHeightProvider(hostActivity).apply {
            setListener(object : SoftKeyboardHeightProvider.KeyboardListener {
                override fun onHeightChanged(height: Int) {
                    arbiter.onSupplementHeight(height)?.let(publishEvent)
                }
            })
        }
        heightProvider = provider

        val currentRequestId = ++requestId
        val runnable = Runnable {
            // A newer request or a cancel has superseded this one.
            if (currentRequestId != requestId || released) return@Runnable
            pendingView = null
            pendingRunnable = null
            // Conditions are rechecked because the owner, activity or window may change between
            // posting and running; showing needs an attached window with a token, and isShowing
            // prevents a second show.
            if (!lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) ||
                hostActivity.isFinishing ||
                hostActivity.isDestroyed ||
                !decorView.isAttachedToWindow ||
                decorView.windowToken == null ||
                heightProvider !== provider ||
                provider.isShowing
            ) {
                stopKeyboardTracking()
                return@Runnable
            }
            // Seeding happens before showAtLocation, so the provider starts from the current IME
            // state.
            applyInsetsHeight(decorView, provider)
            provider.showAtLocation(decorView, Gravity.NO_GRAVITY, 0, 0)
        }
        pendingView = decorView
        pendingRunnable = runnable
        val posted = decorView.post(runnable)
        // If posting fails, the pending state is undone and the unshown provider is dropped.
        if (!posted && pendingRunnable === runnable) {
            pendingView = null
            pendingRunnable = null
            stopKeyboardTracking()
        }
    }

    // Seeds the provider with the current IME state before it is shown.
    private fun applyInsetsHeight(decorView: View, provider: SoftKeyboardHeightProvider) {
        val insets = ViewCompat.getRootWindowInsets(decorView) ?: return
        val imeType = WindowInsetsCompat.Type.ime()
        val displayFrame = Rect()
        decorView.getWindowVisibleDisplayFrame(displayFrame)
        // IME hidden: the visible frame bottom is the maximum, and a hidden event is published
        // only if a shown one came before.
        if (!insets.isVisible(imeType)) {
            provider.setMaxBottom(displayFrame.bottom)
            provider.setLastHeight(0)
            provider.setFirstLayout(false)
            arbiter.onSupplementHeight(0)?.let(publishEvent)
            return
        }

        // Example: frame bottom 1500 and IME inset 800 give max bottom 2300 and last height 800,
        // publishing a shown event of height 800 unless covered or unchanged.
        val imeBottom = insets.getInsets(imeType).bottom
        // A visible IME with no bottom inset leaves the provider unseeded.
        if (imeBottom <= 0) return
        provider.setMaxBottom(displayFrame.bottom + imeBottom)
        provider.setLastHeight(imeBottom)
        provider.setFirstLayout(false)
        arbiter.onSupplementHeight(imeBottom)?.let(publishEvent)
    }

    private fun stopKeyboardTracking() {
        cancelPendingShow()
        heightProvider?.let { provider ->
            provider.release()
            // The provider is also detached from the host activity lifecycle, so a stopped
            // provider gets no further callbacks from it.
            hostActivity.lifecycle.removeObserver(provider)
        }
        heightProvider = null
    }

    private fun cancelPendingShow() {
        // Bumping the id invalidates a show even if removeCallbacks does not reach it, for example
        // when it was posted on a different view.
        requestId++
        pendingRunnable?.let { pendingView?.removeCallbacks(it) }
        pendingView = null
        pendingRunnable = null
    }
}
