/*
 * Routes hot-word events to an OutlayHotWordFragment and toggles a hot-word view on a
 * LiveBizFragment. config holds back delivery until the fragment is resumed, then dispatches the
 * first event and afterwards each event from the shared flow. dispatchEvent maps each event type
 * to one fragment method. setHotWordVisible switches the view and moves a second view's bottom
 * margin to match.
 */
package com.bralefen.detail.watch.live.biz.outlayhotword

import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.withResumed
import com.bralefen.R
import com.bralefen.detail.watch.live.biz.LiveBizFragment
import com.bralefen.detail.watch.live.biz.outlayhotword.event.LiveOutlayHotRefreshProomMemberStatusEvent
import com.bralefen.detail.watch.live.biz.outlayhotword.event.LiveOutlayHotWordEvent
import com.bralefen.detail.watch.live.biz.outlayhotword.event.LiveOutlayHotWordHideEvent
import com.bralefen.detail.watch.live.biz.outlayhotword.event.LiveOutlayHotWordReceiveAuditMsgEvent
import com.bralefen.detail.watch.live.biz.outlayhotword.event.LiveOutlayHotWordResetEvent
import com.bralefen.detail.watch.live.biz.outlayhotword.event.LiveOutlayHotWordSendGuessEvent
import com.bralefen.detail.watch.live.biz.outlayhotword.event.LiveOutlayHotWordShowEvent
import com.bralefen.detail.watch.live.biz.outlayhotword.event.LiveOutlayHotWordShowHotWordSettingsEvent
import com.bralefen.utils.DisplayUtils
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

// Once resumed, handles the first event and then keeps collecting the flow while at least CREATED.
fun OutlayHotWordFragment.config(
    firstOutlayHotWord: LiveOutlayHotWordEvent,
    hotWordFlow: MutableSharedFlow<LiveOutlayHotWordEvent>
) {
    lifecycleScope.launch {
        // The block runs only once the lifecycle reaches RESUMED, so the first event is always
        // dispatched before the flow collector below is started.
        withResumed {
            dispatchEvent(firstOutlayHotWord)
            // This launch is a child of the outer lifecycleScope coroutine, so it is cancelled
            // along with it.
            launch {
                // Collection is cancelled when the lifecycle drops below CREATED and restarted
                // when it returns to CREATED.
                repeatOnLifecycle(Lifecycle.State.CREATED) {
                    hotWordFlow.collect { dispatchEvent(it) }
                }
            }
        }
    }
}

fun LiveBizFragment.setHotWordVisible(show: Boolean) {
    // Either view may be absent from the layout; each null lookup just skips that view's update.
    val hotWordView: View? = findViewById(R.id.VH)
    hotWordView?.visibility = if (show) View.VISIBLE else View.GONE
    val anchorView: View? = findViewById(R.id.KQ)
    anchorView?.apply {
        (layoutParams as? ViewGroup.MarginLayoutParams)?.let {
            val fragmentResources = this@setHotWordVisible.resources
            it.bottomMargin = when {
                // While the hot-word view is shown, the anchor is lifted by an extra
                // DisplayUtils.dip2px(26.0f) so it clears that view. Hiding restores the base margin.
                show -> fragmentResources.getDimensionPixelOffset(R.dimen.live_subscript_bottom_margin) + DisplayUtils.dip2px(26.0f)
                else -> fragmentResources.getDimensionPixelOffset(R.dimen.live_subscript_bottom_margin)
            }
            // Reassigning layoutParams requests a new layout, so the changed margin takes effect.
            layoutParams = it
        }
    }
}

fun OutlayHotWordFragment.dispatchEvent(event: LiveOutlayHotWordEvent) {
    // Only the receive-audit-message event carries data (event.bean); every other case calls a
    // method with no arguments.
    when (event) {
        is LiveOutlayHotWordShowHotWordSettingsEvent -> showPresetsPopup()
        is LiveOutlayHotWordShowEvent -> showHotWords()
        is LiveOutlayHotWordResetEvent -> clearHotWords()
        is LiveOutlayHotWordHideEvent -> hideHotWords()
        is LiveOutlayHotWordSendGuessEvent -> stopGuessing()
        is LiveOutlayHotWordReceiveAuditMsgEvent -> onPushMessage(event.bean)
        is LiveOutlayHotRefreshProomMemberStatusEvent -> refreshHotWords()
    }
}
