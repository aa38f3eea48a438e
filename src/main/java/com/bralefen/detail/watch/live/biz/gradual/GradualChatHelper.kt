/*
 * Wires a GradualFragment to its inputs. Live-room events collected from a flow are routed by type
 * to single fragment calls. Chat is shown as fetched history first, replayed at a fixed pace, then
 * a local tip, then live messages buffered meanwhile, and only after that are live messages added
 * directly. Clicks on chat items open a mini card for the right user or send a logged-out user to
 * login. Sending text checks login and comment permission before passing the text to the
 * fragment's listener.
 */
package com.bralefen.detail.watch.live.biz.gradual

import android.text.TextUtils
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.withResumed
import com.engine.utils.JSONUtils
import com.bralefen.bean.AuchorBean
import com.bralefen.bean.MemberInfo
import com.bralefen.bean.chat.BaseChatText
import com.bralefen.bean.chat.ChatJoinQuit
import com.bralefen.bean.chat.ChatLocalTips
import com.bralefen.bean.chat.ChatShareJoin
import com.bralefen.bean.equipments.EquipmentsBean
import com.bralefen.detail.watch.live.biz.gradual.event.AddH5DanMuEvent
import com.bralefen.detail.watch.live.biz.gradual.event.LiveGradualClubAuchorStatusEvent
import com.bralefen.detail.watch.live.biz.gradual.event.LiveGradualConfigEvent
import com.bralefen.detail.watch.live.biz.gradual.event.LiveGradualEvent
import com.bralefen.detail.watch.live.biz.gradual.event.LiveGradualExitLargeSubtitleEvent
import com.bralefen.detail.watch.live.biz.gradual.event.LiveGradualLargeSubtitleEvent
import com.bralefen.detail.watch.live.biz.gradual.event.LiveGradualLinkConnectSuccessEvent
import com.bralefen.detail.watch.live.biz.gradual.event.LiveGradualMicDownEvent
import com.bralefen.detail.watch.live.biz.gradual.event.LiveGradualNetworkQualityEvent
import com.bralefen.detail.watch.live.biz.gradual.event.LiveGradualOnProomBeanEvent
import com.bralefen.detail.watch.live.biz.gradual.event.LiveGradualUpdateMaixuRedDotEvent
import com.bralefen.detail.watch.live.biz.gradual.event.LiveGradualUpdateMuteStateEvent
import com.bralefen.detail.watch.live.biz.gradual.event.LiveGradualUpdatePermissionEvent
import com.bralefen.detail.watch.live.biz.gradual.event.SetGradualBottomMargin
import com.bralefen.detail.watch.live.biz.gradual.event.SwitchAccountSuccessEvent
import com.bralefen.fansgroup.FansGroupDialogFragment
import com.bralefen.finder.event.MiniCardEvent
import com.bralefen.manager.PreferenceManager
import com.bralefen.push.chat.ChatManager
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.ActivityJumpUtils
import com.bralefen.utils.DisplayUtils
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONObject

/**
 * Collection only starts after the fragment first reaches RESUMED. From then on, repeatOnLifecycle
 * cancels the collector on pause and restarts it on resume, so whether events emitted while paused
 * are ever seen depends on the flow itself.
 */
fun GradualFragment.config(gradualFlow: Flow<LiveGradualEvent>) {
    lifecycleScope.launch {
        // withResumed takes a non-suspending block, so the collector is started in a new child
        // coroutine of the outer launch; the wait only delays its start.
        withResumed {
            launch {
                repeatOnLifecycle(Lifecycle.State.RESUMED) {
                    gradualFlow.collect {
                        this@config.dispatchGradualEvent(it)
                    }
                }
            }
        }
    }
}

fun GradualFragment.configChatFlow(chatFlow: Flow<BaseChatText>, rid: String, uid: String) {
    // isReady and pending are locals shared by the two coroutines below; both run on
    // lifecycleScope's main dispatcher, so they are never touched at the same time.
    var isReady = false
    // chat messages arriving before the history has been replayed are buffered here
    val pending = mutableListOf<BaseChatText>()
    lifecycleScope.launch {
        // Unlike config, this collects from CREATED, so chat keeps arriving while the fragment is
        // stopped but still exists.
        repeatOnLifecycle(Lifecycle.State.CREATED) {
            chatFlow.collect {
                if (isReady) {
                    addComment(it)
                } else {
                    pending.add(it)
                }
            }
        }
    }
    lifecycleScope.launch {
        // If history takes longer than 1 s, the result is null and orEmpty turns it into an empty
        // list, so nothing is replayed but the tip and buffered messages still follow. Example: 4
        // history messages take about 1 s to show, at 250 ms each.
        withTimeoutOrNull(1_000) {
            fetchChatHistory(rid)
        }.orEmpty().forEach { chatMsg ->
            addComment(chatMsg)
            delay(250)
        }
        // The tip always sits after the history and before any live message that arrived during
        // the replay.
        addComment(ChatLocalTips.createSafeTip())
        // This flips after the buffer is drained, so messages arriving during the replay join the
        // buffer behind the older ones and keep their order. Those follow at once, so the replay
        // ends even in a room that chats faster than one message per 250 ms.
        repeat(pending.size) {
            // repeat fixes its count when it starts and removeAt(0) takes the oldest first.
            // Example: 3 buffered at this point are shown over 750 ms, and anything that came in
            // during those 750 ms is left for the line below.
            addComment(pending.removeAt(0))
            delay(250)
        }
        // forEach does not suspend, so on the main thread no new message can slip into pending
        // between this drain and the flag flip.
        pending.forEach { addComment(it) }
        isReady = true
        // Cleared after the flip, since later messages now go straight to addComment and never
        // touch the buffer.
        pending.clear()
    }
}

/**
 * Every showMiniCard call below passes uid, display uid, name, an empty string, the user bean and
 * false, in that order.
 */
fun GradualFragment.bindMiniCardListener(
    showMiniCard: (String, String, String, String, AuchorBean, Boolean) -> Unit,
) {
    setOnItemCommentClickListener(object : ChatManager.OnItemCommentClickListener {
        override fun onItemClick(mData: BaseChatText?) {
            if (mData == null) return
            // For these two types, a logged-in user's click does nothing; only a logged-out user
            // is sent to login.
            when (mData.type) {
                29,
                199 ->
                    if (!UserUtilsLite.isLogin()) {
                        ActivityJumpUtils.jumpLoginActivity(requireActivity())
                    }

                // Needs an author bean and only acts on ChatShareJoin. ShareComeClick 1 shows the
                // author's card, 2 shows mClickUser's card, and any other value only prompts
                // login.
                200 -> {
                    if (mData.mAuthorBean == null) return
                    if (mData is ChatShareJoin) {
                        when (mData.ShareComeClick) {
                            1 -> {
                                MiniCardEvent.onLiveRoomDanmuClick("\u5f39\u5e55\u533a")
                                showMiniCard(
                                    mData.mAuthorBean.getUid(),
                                    mData.mAuthorBean.getDisplayUid(),
                                    mData.mAuthorBean.getVerifiedName(),
                                    "",
                                    mData.mAuthorBean,
                                    false
                                )
                            }

                            2 -> {
                                MiniCardEvent.onLiveRoomDanmuClick("\u5f39\u5e55\u533a")
                                showMiniCard(
                                    mData.mClickUser.uid,
                                    mData.mClickUser.getDisplayUid(),
                                    mData.mClickUser.getVerifiedName(),
                                    "",
                                    mData.mClickUser,
                                    false
                                )
                            }

                            else -> {
                                if (!UserUtilsLite.isLogin()) {
                                    ActivityJumpUtils.jumpLoginActivity(requireActivity())
                                }
                            }
                        }
                    }
                }

                else -> {
                    // This return also applies to the virtual-join path below, even though that
                    // path builds its user from settings rather than from mAuthorBean.
                    if (mData.mAuthorBean == null) {
                        return
                    }
                    if (mData is ChatJoinQuit) {
                        // Either join-source field matching is enough, but only a click at
                        // position 2 takes this path; other positions fall to the author's card.
                        if ((TextUtils.equals(
                                mData.NewJoinFrom,
                                "virtual_invade"
                            ) || TextUtils.equals(mData.joinFrom, "virtual_invade"))
                            && mData.clickPosition == 2
                        ) {
                            try {
                                // Malformed settings throws here and is caught below, so no card
                                // opens. optString gives an empty string for missing keys, so uid
                                // and name may be empty.
                                val json = JSONObject(mData.settings)
                                val uid = json.optString("uid")
                                val name = json.optString("name")
                                val memberJson = json.optString("member")
                                val avatar = json.optString("avatar")
                                val equipmentsMsg = json.optString("equipments")
                                val authorBean =
                                    AuchorBean().apply {
                                        this.uid = uid
                                        this.nickname = name
                                        this.avatar = avatar
                                        // member and equipments are parsed only when present;
                                        // otherwise the bean keeps its defaults.
                                        if (!TextUtils.isEmpty(memberJson)) {
                                            member = JSONUtils.fromJson(
                                                MemberInfo::class.java, memberJson
                                            )
                                        }
                                        if (!TextUtils.isEmpty(equipmentsMsg)) {
                                            equipments = JSONUtils.fromJson(
                                                EquipmentsBean::class.java,
                                                equipmentsMsg
                                            )
                                        }
                                    }
                                MiniCardEvent.onLiveRoomDanmuClick("\u5f39\u5e55\u533a")
                                // Unlike the other calls, the display uid passed here is empty.
                                showMiniCard(
                                    uid,
                                    "",
                                    name,
                                    "",
                                    authorBean,
                                    false
                                )
                            } catch (e: java.lang.Exception) {
                                e.printStackTrace()
                            }

                        } else {
                            MiniCardEvent.onLiveRoomDanmuClick("\u5f39\u5e55\u533a")
                            showMiniCard(
                                mData.mAuthorBean.getUid(),
                                mData.mAuthorBean.getDisplayUid(),
                                mData.mAuthorBean.getVerifiedName(),
                                "",
                                mData.mAuthorBean,
                                false
                            )
                        }
                    } else {
                        MiniCardEvent.onLiveRoomDanmuClick("\u5f39\u5e55\u533a")
                        showMiniCard(
                            mData.mAuthorBean.getUid(),
                            mData.mAuthorBean.getDisplayUid(),
                            mData.mAuthorBean.getVerifiedName(),
                            "",
                            mData.mAuthorBean,
                            false
                        )
                    }
                }
            }
        }

        // listener is nullable, so this does nothing when no listener is set.
        override fun onRequestFinish() {
            listener?.onFinish()
        }

        override fun onItemTextClick(item: BaseChatText) {
            // Checks run in order: login, then comment permission, then full-screen exit, then
            // send; any failing check stops the text from being sent.
            if (!UserUtilsLite.isLogin()) {
                ActivityJumpUtils.jumpLoginActivity(activity)
                return
            }
            if (PreferenceManager.isCommentCheckEnabled()) {
                val roomType = listener?.roomType
                // The permission check applies only to room type 0. If listener is null, roomType
                // is null, fails the comparison, and the text goes on.
                if (roomType == 0 && !UserUtilsLite.isCommentAllowed()) {
                    listener?.onClosed()
                    return
                }
            }
            if (listener?.isLinkEnabled() == true
                && activity != null
            ) {
                // When linking is enabled, full screen is turned off before the text is handed on.
                DisplayUtils.setFullScreen(activity, false)
            }
            listener?.onTextSent(item.text)
        }

        override fun onFansGroupClick() {
            // orEmpty passes an empty id when the listener or its target is null.
            FansGroupDialogFragment.show(activity, listener?.followTargetId.orEmpty())
        }
    })
}

/**
 * Each listed event type maps to one fragment call and passes on only the fields that call needs.
 */
fun GradualFragment.dispatchGradualEvent(event: LiveGradualEvent) {
    when (event) {
        is LiveGradualClubAuchorStatusEvent -> {
            setAnchorState(event.isAnchor)
        }

        is LiveGradualOnProomBeanEvent -> {
            updateProomPermission(event.pRoomPermission, event.isZego)
        }

        is LiveGradualUpdateMuteStateEvent -> {
            setMicOpen(event.isMicOpen)
        }

        is LiveGradualUpdatePermissionEvent -> {
            updateRoomPermission(event.pRoomPermission)
        }

        is LiveGradualNetworkQualityEvent -> {
            updateTxQuality(event.txQuality)
        }

        is LiveGradualMicDownEvent -> {
            // Mic-down and link-connect-success form a pair that hides and shows the danmu link.
            hideDanmuLink()
        }

        is LiveGradualLinkConnectSuccessEvent -> {
            showDanmuLink()
        }

        is LiveGradualUpdateMaixuRedDotEvent -> {
            updateXcsqTotal(event.xcsqTotal)
        }

        is LiveGradualLargeSubtitleEvent -> {
            // The large-subtitle event and its exit event form a pair that shows and hides the
            // bottom layout.
            showBottomLayout()
        }

        is LiveGradualExitLargeSubtitleEvent -> {
            hideBottomLayout()
        }

        is LiveGradualConfigEvent -> {
            setGameConfig(event.config, event.params)
        }

        is SwitchAccountSuccessEvent -> {
            releaseEmperorWorship()
        }

        is AddH5DanMuEvent -> {
            // The event's chat text may be null; addCommentIfNotNull receives it as is.
            addCommentIfNotNull(event.chatText)
        }

        is SetGradualBottomMargin -> {
            // The event's method, callback and bottom value are passed on unchanged.
            setWatchGroupBottom(
                event.method,
                event.callback,
                event.bottom
            )
        }
    }
}
