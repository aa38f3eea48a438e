/*
 * Takes chat messages, extracts a repeat-combo effect from activity notices or gift messages,
 * downloads and loads it through GiftVideoManager and GiftRepeatManager, and queues the resulting
 * combos. Playback runs one combo at a time: a queued combo leaves the queue only once
 * playRepeatBigAnim accepts it. The busy flag then stays set until the play view reports end,
 * error or completion, and that callback pulls the next combo. Until initView runs, giftPlayView
 * is null and play calls on it are skipped.
 */
package com.bralefen.detail.watch.live.biz.gift.big

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bralefen.R
import com.bralefen.base.BaseFragment
import com.bralefen.bean.chat.BaseChat
import com.bralefen.bean.chat.ChatActiveNotice
import com.bralefen.bean.chat.ChatGift
import com.bralefen.detail.gift.GiftRepeatManager
import com.bralefen.detail.gift.GiftVideoManager
import com.bralefen.detail.gift.model.GiftEffectModel
import com.bralefen.detail.gift.model.repeat.RepeatComboBean
import com.bralefen.embroidered.views.VideoGiftPlayView
import com.bralefen.push.ChatState
import com.bralefen.utils.DisplayUtils
import java.util.LinkedList
import java.util.concurrent.atomic.AtomicBoolean
import androidx.lifecycle.HasDefaultViewModelProviderFactory

class LiveBizFullEffectFragment : BaseFragment(), HasDefaultViewModelProviderFactory {
    private var giftPlayView: VideoGiftPlayView? = null
    /**
     * Loaded combos in arrival order; the head stays queued until playRepeatBigAnim returns true,
     * so a combo arriving mid-play waits instead of being dropped.
     */
    private val repeatQueue = LinkedList<RepeatComboBean>()
    /**
     * Set when a combo starts and cleared only by the listener's terminal callbacks; it keeps
     * effects from overlapping.
     */
    private val showingRepeatAnim = AtomicBoolean(false)
    /**
     * When false, combos are still dequeued and mark the view busy, but playVideo is not called.
     */
    private var bigAnimEnabled = true

    /**
     * Each terminal callback clears the busy flag before dispatching, because dispatching first
     * would find the flag set and leave the queue untouched.
     */
    private val videoGiftStateListener by lazy {
        object:VideoGiftPlayView.IVideoGiftStateListener{
            override fun onFirstFrame() {
            }

            override fun onPlayEnd(path: String?) {
                showingRepeatAnim.set(false)
                dispatchNextRepeat()
            }

            override fun onError() {
                showingRepeatAnim.set(false)
                dispatchNextRepeat()
            }

            override fun onComplete() {
                showingRepeatAnim.set(false)
                dispatchNextRepeat()
            }

        }
    }

    companion object {
        fun newInstance(): LiveBizFullEffectFragment {
            return LiveBizFullEffectFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_live_biz_full_effect,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
    }


    private fun initView(view:View){
        giftPlayView = view.findViewById(R.id.video_gift_play_view)
        giftPlayView?.setDisplayMode(4)
        giftPlayView?.setVideoGiftStateListener(videoGiftStateListener)
    }

    fun onChat(chat: BaseChat?) {
        // Activity notices carrying a repeat room effect are loaded and return here, so they never
        // reach the gift branch.
        if (ChatState.CHAT_ACTIVITY_NOTICE_TYPES.contains(chat?.type ?: 0) && chat is ChatActiveNotice) {
            chat.funny_repeat_room_effect?.let {
                loadEffect(it)
                return
            }
        }
        // For type 30 gifts, only the first customRepeat.effect_v3 entry is loaded, and only when
        // the list is non-empty and number is positive; number 0 skips the gift even if effects
        // exist.
        if (chat?.type == 30 && chat is ChatGift) {
            val cgift = chat
            val count =
                if (cgift.mGiftBean != null && cgift.mGiftBean.relativeInfo != null && cgift.mGiftBean.relativeInfo.customRepeat != null && cgift.mGiftBean.relativeInfo.customRepeat.effect_v3 != null) cgift.mGiftBean.relativeInfo.customRepeat.effect_v3.size else 0
            if (count > 0 && cgift.mGiftBean.relativeInfo.customRepeat != null && cgift.mGiftBean.relativeInfo.customRepeat.number > 0) {
                if (cgift.mGiftBean?.relativeInfo?.customRepeat?.effect_v3?.get(0) == null) {
                } else {
                    loadEffect(cgift.mGiftBean.relativeInfo.customRepeat.effect_v3[0])
                }
            }
        }
    }

    /**
     * Loading takes two async steps: download the effect, then let GiftRepeatManager build a
     * RepeatComboBean from it. Download or load failures do nothing, so that effect is simply not
     * shown.
     */
    private fun loadEffect(effect: GiftEffectModel) {
        GiftVideoManager.getInstance().downloadEffect(effect, object:GiftVideoManager.OnDownloadPngListener{
            override fun onDownloadSuccess(gift: GiftEffectModel, filepath: String) {
                GiftRepeatManager.getInstance()
                    .loadPng(gift, object :GiftRepeatManager.OnLoadPngListener{
                        override fun onLoadFail(gift: GiftEffectModel) {
                        }

                        override fun onLoadSuccess(gift: GiftEffectModel, repeatcombo: RepeatComboBean?) {
                            // Both landscape (f_l) and portrait (f_p) variants must exist, since
                            // orientation is chosen only when the combo plays.
                            if (repeatcombo == null || repeatcombo.f_l == null || repeatcombo.f_p == null) {
                                return
                            }
                            // If something is already playing, this dispatch returns without
                            // consuming the combo, and the end callback plays it later.
                            repeatQueue.add(repeatcombo)
                            dispatchNextRepeat()
                        }
                    })
            }

            override fun onDownloadFail(gift: GiftEffectModel) {
            }

        })
    }

    private fun dispatchNextRepeat() {
        showNextRepeatEffect()
    }

    private fun showNextRepeatEffect() {
        // An empty queue ends the dispatch chain.
        val repeatInfo = repeatQueue.peek() ?: return
        val ret = playRepeatBigAnim(repeatInfo)
        if (ret) {
            repeatQueue.poll()
        }
    }

    private fun playRepeatBigAnim(combo: RepeatComboBean?): Boolean {
        // Returning false leaves the combo at the head of the queue.
        if (showingRepeatAnim.get()) {
            //礼物动画中
            return false
        }
        // A null combo counts as handled so the caller discards it.
        if (combo == null) {
            return true
        }
        showingRepeatAnim.set(true)
        if (bigAnimEnabled) {
            // Orientation is read at play time; the matching variant's path, width and height go
            // to playVideo, with "" or 0 for missing fields.
            if (DisplayUtils.isLandscape()) {
                if (combo.f_l != null) {
                    giftPlayView?.playVideo(
                        combo.f_l?.path ?: "",
                        "",
                        1,
                        combo.f_l?.w ?: 0,
                        combo.f_l?.h ?: 0
                    )
                }
            } else {
                if (combo.f_p != null) {
                    giftPlayView?.playVideo(
                        combo.f_p?.path ?: "",
                        "",
                        1,
                        combo.f_p?.w ?: 0,
                        combo.f_p?.h ?: 0
                    )
                }
            }
        }
        return true
    }
}
