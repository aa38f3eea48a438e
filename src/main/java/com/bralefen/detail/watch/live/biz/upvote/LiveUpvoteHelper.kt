/*
 * Routes live-room upvote and praise data into fragments. Sync pull data under "p_like" is kept
 * only when it matches liveWatch.relateId. It is then parsed as ProomUpvote and passed to the
 * upvote manager unless upvote blocking is on. The three config functions share one pattern: wait
 * for RESUMED, handle the first event directly, then collect the flow for later events. Praise
 * events are dispatched by subtype to the fragment's display methods.
 */
package com.bralefen.detail.watch.live.biz.upvote

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.withResumed
import com.bralefen.bean.event.UpvoteReceiveEvent
import com.bralefen.detail.Comment.block.CommentAreaBlockManager
import com.bralefen.detail.watch.live.biz.LiveBizFragment
import com.bralefen.detail.watch.live.biz.gesture.bean.LiveDoubleTapEvent
import com.bralefen.detail.watch.live.biz.upvote.bean.LiveClearPraiseEvent
import com.bralefen.detail.watch.live.biz.upvote.bean.LivePlayFullParticleAnimEvent
import com.bralefen.detail.watch.live.biz.upvote.bean.LivePlayFullParticleSetCallbackEvent
import com.bralefen.detail.watch.live.biz.upvote.bean.LivePraiseBackpackEvent
import com.bralefen.detail.watch.live.biz.upvote.bean.LivePraiseEvent
import com.bralefen.detail.watch.live.biz.upvote.bean.LivePraiseGiftEvent
import com.bralefen.detail.watch.live.biz.upvote.bean.LivePraiseShowEvent
import com.bralefen.proom.bean.ProomUpvote
import com.prinono.zego.MultiSyncData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch

fun LiveBizFragment.handleSyncPull(syncPullBean: MultiSyncData) {
    // A sync payload without the "p_like" key is ignored.
    val liveOnlyParser = syncPullBean.getSyncValue("p_like") ?: return
    // Data for a different relateId is dropped. A null result from getBean reaches handleUpvote,
    // which returns without acting.
    val protoUpvote = if (liveOnlyParser.sameSync(liveWatch.relateId)) {
        liveOnlyParser.getBean(ProomUpvote::class.java)
    } else {
        return
    }
    this.handleUpvote(protoUpvote)
}

fun LiveBizFragment.handleUpvote(upvote: ProomUpvote?) {
    if (upvote == null) {
        return
    }
    // While upvoteBlock is set, incoming upvotes are discarded rather than kept for later.
    if (CommentAreaBlockManager.upvoteBlock) {
        return
    }
    this.upvoteManager.postProomUpvote(upvote)
}

fun LiveMyUpvoteFragment.configDoubleTap(
    firstDoubleTap: LiveDoubleTapEvent,
    doubleTapFlow: Flow<LiveDoubleTapEvent>
) {
    this.lifecycleScope.launch {
        // withResumed runs its block only once the fragment is RESUMED. The first event is
        // therefore handled before the flow collector starts.
        this@configDoubleTap.lifecycle.withResumed {
            onDoubleTap(firstDoubleTap)

            // This launch runs in the outer lifecycleScope coroutine, because the withResumed
            // block itself cannot suspend. repeatOnLifecycle starts the collector when the
            // lifecycle reaches CREATED and cancels it when the lifecycle drops below that state.
            launch {
                repeatOnLifecycle(Lifecycle.State.CREATED) {
                    doubleTapFlow.collect {
                        onDoubleTap(it)
                    }
                }
            }
        }
    }
}

fun LiveOtherUpvoteFragment.configOtherUpvote(
    firstUpvote: UpvoteReceiveEvent,
    upvoteFlow: SharedFlow<UpvoteReceiveEvent>,
) {
    this.lifecycleScope.launch {
        this@configOtherUpvote.lifecycle.withResumed {
            onUpvoteReceived(firstUpvote)

            launch {
                repeatOnLifecycle(Lifecycle.State.CREATED) {
                    // Events emitted while collection is stopped reach this collector only if the
                    // SharedFlow replays them.
                    upvoteFlow.collect { event ->
                        onUpvoteReceived(event)
                    }
                }
            }
        }
    }
}

fun LivePraiseFragment.configPraise(
    firstPraise: LivePraiseEvent,
    praiseFlow: SharedFlow<LivePraiseEvent>
) {
    this.lifecycleScope.launch {
        this@configPraise.lifecycle.withResumed {
            handlePraiseEvent(firstPraise)

            launch {
                repeatOnLifecycle(Lifecycle.State.CREATED) {
                    praiseFlow.collect {
                        handlePraiseEvent(it)
                    }
                }
            }
        }
    }
}

fun LivePraiseFragment.handlePraiseEvent(event: LivePraiseEvent) {
    when (event) {
        is LivePraiseGiftEvent -> showGiftPraise(event.gift, event.anchor)
        is LivePraiseBackpackEvent -> showBackpackPraise(event.backpack, event.anchor)
        is LiveClearPraiseEvent -> {
            // A clear event first plays the praise animation and then hides the praise view.
            playPraiseAnimation()
            setPraiseVisible(false)
        }
        is LivePraiseShowEvent -> setPraiseVisible(event.show)
        is LivePlayFullParticleAnimEvent -> showFullParticleBitmap(
            event.newBitmap,
            event.fullScreenType
        )
        is LivePlayFullParticleSetCallbackEvent -> setFullParticleCallback(event.callback)
    }
}
