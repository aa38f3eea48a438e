/*
 * Shows LiveBizIntroduceFragment for ShowLiveIntroduceFragment events after a chain of early
 * returns. It stops when the processing flag is set, when the screen is landscape, when the feed
 * is already marked, when the intro has no mp4, or when both text fields are empty. After adding
 * the fragment it marks the feed in preferences so that later events for it stop. Other action
 * events are ignored.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.R
import com.bralefen.bean.feed.BaseFeed
import com.bralefen.detail.watch.live.biz.introduce.LiveBizIntroduceFragment
import com.bralefen.kotlin.extension.visible
import com.bralefen.manager.PreferenceManagerLite
import kotlinx.coroutines.flow.FlowCollector

/**
 * 处理 [LiveBizViewModel.ActionEvent.ShowLiveIntroduceFragment]
 */
internal class LiveBizFragmentHandelIntroduceCollector(
    private val bizFragment: LiveBizFragment
) : FlowCollector<LiveBizViewModel.ActionEvent> {

    override suspend fun emit(value: LiveBizViewModel.ActionEvent) {
        handleLiveIntroduce(value)
    }
    private suspend fun handleLiveIntroduce(action: LiveBizViewModel.ActionEvent) {
        if (action is LiveBizViewModel.ActionEvent.ShowLiveIntroduceFragment) {
            // The prize handler sets this flag after adding its fragment, so an intro is skipped
            // while it is true.
            if (bizFragment.getProcessing().get()) {
                return
            }
            val listener = bizFragment.getScreenLandListener()
            if (listener?.getScreenLandState()?.value == true) {
                // 已经是横屏
                return
            }

            // The feed's relateid is the preference key and a missing key reads as false; the cast
            // needs the live feed to be a BaseFeed.
            val hasShown = PreferenceManagerLite.getBooleanPref((bizFragment.getLiveFeed() as BaseFeed).relateid, false)
            if (hasShown) {
                return
            }

            val introduce = action.info
            val video = introduce.video
            val mp4 = video?.mp4
            // isNullOrEmpty treats a null video, a null mp4 and an empty string alike.
            if (mp4.isNullOrEmpty()) {
                // 没有视频
                return
            }

            // Either text field is enough; only both being null or empty skips the intro.
            if (introduce.liveIntroduce.isNullOrEmpty() && introduce.userSign.isNullOrEmpty()) {
                // 没有主播的个性签名和直播介绍
                return
            }

            // The container is shown and the panel flag set before the fragment is added.
            bizFragment.firstFragmentContainer?.visible()
            bizFragment.liveBizViewModel.positionManager.setPanelVisible(true)
            val animFragment = LiveBizIntroduceFragment.newInstance(action.info)
            // The add commits synchronously, even after state is saved, before the feed is marked
            // as shown.
            bizFragment.childFragmentManager.beginTransaction()
                .add(R.id.live_introduce_container, animFragment, "LiveBizIntroduceFragment")
                .commitNowAllowingStateLoss()
            //标记
            PreferenceManagerLite.putBooleanPref((bizFragment.getLiveFeed() as BaseFeed).relateid, true)
        }
    }
}
