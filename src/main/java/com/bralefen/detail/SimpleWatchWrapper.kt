/*
 * Ties the chat push events of one live room to a WatchesListActivity and to its PlayView. It also
 * holds the per-room helpers that other code stores and reads back. A wrapper can be built from a
 * cached one: it takes over that wrapper's ChatPushSupport, which is reset and marked reused, and
 * its WatchEventHelper. The reused flag records whether the helper came from that cache, and
 * consumeReusedFlag reads it once. bindChatListener must be called after construction to attach
 * the listener. Most callbacks read the activity and playView fresh at each event and drop the
 * event when they are gone.
 */
package com.bralefen.detail

import android.content.res.Configuration
import android.text.TextUtils
import android.view.View
import com.bralefen.bar.message.GoodsDueBean
import com.bralefen.bean.chat.ChatContributeRankInfo
import com.bralefen.bean.chat.ChatEmperorDragonBegin
import com.bralefen.bean.chat.ChatEmperorDragonEnd
import com.bralefen.bean.chat.ChatEmperorExit
import com.bralefen.bean.chat.ChatEmperorWorship
import com.bralefen.bean.chat.ChatGift
import com.bralefen.bean.chat.ChatSyncBean
import com.bralefen.bean.chat.ChatUserWorship
import com.bralefen.bean.chat.KnightGroupBusBeanGetter
import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.detail.gift.model.GiftEffectModel
import com.bralefen.detail.gift.model.GiftPictorialBean
import com.bralefen.detail.poptips.WatchCommonPinkPopupTips
import com.bralefen.detail.refactor.ChatPushSupport
import com.bralefen.detail.refactor.DataSupport
import com.bralefen.detail.refactor.livefeature.link.LinkWatchWrapper
import com.bralefen.dispatch.CloseActivityEvent
import com.bralefen.imgift.manager.top.title.GiftTitleManager
import com.bralefen.giftnew.observer.GiftEvent
import com.bralefen.live.layout.LiveLayoutManager
import com.bralefen.live.layout.bean.LiveMicLayoutBean
import com.bralefen.live.quit.caption.CaptionFragment
import com.bralefen.live.quit.caption.CaptionGroup
import com.bralefen.live.sei.SeiManager
import com.bralefen.manager.EventBusManager
import com.bralefen.detail.watch.live.LiveBackgroundManager
import com.bralefen.push.bean.BasePushMessage
import com.bralefen.push.bean.PushVirtualUseNotice
import com.bralefen.thread.ThreadUtils
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.LivingLog
import com.bralefen.utils.Utils
import com.bralefen.video_render.engine.TargetScreenSurface
import com.bralefen.views.live.LiveLoadingView
import com.prinono.zego.PlayView
import com.prinono.zego.SyncValue
import com.prinono.zego.bean.LinkCompatBean
import java.lang.ref.WeakReference
import kotlin.jvm.JvmField

/**
 * The activity is held only through a WeakReference, so this wrapper does not keep it reachable.
 * Once the activity has been collected, the activity getter returns null and callbacks that go
 * through it do nothing.
 */
class SimpleWatchWrapper(activity: WatchesListActivity, cacheSimpleWatchWrapper: SimpleWatchWrapper?) {
    private val tag: String
    private val activityRef: WeakReference<WatchesListActivity>?
    private var seiManager: SeiManager? = null
    private var linkWatchWrapper: LinkWatchWrapper? = null
    @JvmField
    var dataSupport: DataSupport? = null
    private var layoutManager: LiveLayoutManager? = null
    private var targetScreenSurface: TargetScreenSurface? = null
    private var loadingView: LiveLoadingView? = null
    private var backgroundManager: LiveBackgroundManager? = null
    @JvmField
    var playView: PlayView? = null
    @JvmField
    var chatPushSupport: ChatPushSupport? = null
    @JvmField
    var eventHelper: WatchEventHelper? = null
    /**
     * True only when eventHelper came from the cached wrapper; consumeReusedFlag clears it.
     */
    private var reused = false

    /**
     * Returns null after the activity has been garbage-collected, so every caller must treat it as
     * optional.
     */
    val activity: WatchesListActivity?
        get() = if (activityRef != null) activityRef.get() else null

    /**
     * Does nothing when chatPushSupport is null. The anonymous listener refers back to this
     * wrapper, so each callback reads the current activity and playView fields when an event
     * arrives, not values captured at binding time.
     */
    fun bindChatListener() {
        if (chatPushSupport != null) {
            chatPushSupport!!.setListener(object : ChatPushSupport.ChatPushSupportListener {
                override fun handleMicLayout(link: LiveMicLayoutBean): Boolean {
                    val activity = activity
                    // Returns false when the activity is gone; otherwise the activity's own result
                    // is returned.
                    return activity != null && activity.handleMicLayout(link)
                }

                override fun onMicLayout(link: LiveMicLayoutBean) {
                    val activity = activity
                    activity?.updateMicLayout(link)
                }

                override fun onVirtualUseNotice(pushVirtualUseNotice: PushVirtualUseNotice?) {
                    val activity = activity
                    if (activity != null) {
                        // The notice reaches only the mode session that is current at this moment;
                        // it is dropped if the activity, the dispatcher or the session is missing.
                        val modeDispatch = activity.modeDispatch
                        if (modeDispatch != null) {
                            val session = modeDispatch.currentMode
                            session?.onVirtualUseNotice(pushVirtualUseNotice)
                        }
                    }
                }

                override fun onGoodsDue(goodsDueBean: GoodsDueBean) {
                    val id = goodsDueBean.relateId
                    val activity = activity
                    var tv: View? = null
                    // Acts only when the notice is for the room the activity shows and for the
                    // logged-in user. For example, relateId "a" while the activity's relateId is
                    // "b" returns here, and so does a matching room with a different uid.
                    if (!TextUtils.equals(id, activity?.relateId) || !TextUtils.equals(goodsDueBean.uid, UserUtilsLite.getUid())) {
                        return
                    }
                    val p = playView
                    if (p != null && p.popupManager != null) {
                        // Type 1 anchors a pink tip at the goods anchor of the bottom view, type 2
                        // at the gift anchor, and any other type shows nothing.
                        if (goodsDueBean.type == 1) {
                            if (playView != null) {
                                tv = playView!!.bottomView?.goodsTipsAnchor()
                            }
                            if (tv != null) {
                                playView?.popupManager?.addTip(WatchCommonPinkPopupTips(tv, goodsDueBean.text))
                            }
                        } else if (goodsDueBean.type == 2) {
                            //横竖屏问题
                            val resource = activity?.resources
                            val config = resource?.configuration
                            // Type 2 tips are skipped in landscape, whether the system
                            // configuration or the activity's own landscape mode reports it.
                            if (config?.orientation == Configuration.ORIENTATION_LANDSCAPE || activity?.isLandscapeMode() == true) {
                                return
                            }
                            val p = playView
                            if (p != null && p.popupManager != null) {
                                val popupManager = p.popupManager
                                if (playView != null) {
                                    tv = playView!!.bottomView?.giftTipsAnchor()
                                }
                                if (tv != null) {
                                    // The action lambda reads playView again when it runs, so it
                                    // uses whatever PlayView is current at that time, or does
                                    // nothing if there is none.
                                    popupManager.addTip(WatchCommonPinkPopupTips(tv, goodsDueBean.text) {
                                        val p = playView
                                        if (p != null) {
                                            val sequenceManager = p.giftSequenceManager
                                            sequenceManager?.handleTipsAction()
                                        }
                                    })
                                }

                            }

                        }
                    }
                }

                override fun onEnableChanged(isEnable: Boolean) {
                    val activity = activity
                    activity?.updateEnable(isEnable)
                }

                override fun onChatGift(chatGift: ChatGift?) {
                    if (playView != null) {
                        playView!!.showSendTogether(chatGift)
                    }
                }

                // Skips the update when playView is null, as in onGiftPictorial and
                // onKnightGroupBus.
                override fun onUpdateGiftExtra() {
                    if (playView?.giftEventSubject != null) {
                        // The second argument is a source label carried by the event; the
                        // UPDATE_GIFT_EXTRA type is what subscribers react to.
                        playView!!.giftEventSubject.postEvent(GiftEvent.create(GiftEvent.TYPE.UPDATE_GIFT_EXTRA, "watchesListActivity-updateGiftExtra"))
                    }
                }

                override fun onEmperorDragonBegin(chatEmperorDragonBegin: ChatEmperorDragonBegin?) {
                    activity?.onEmperorDragonBegin(chatEmperorDragonBegin)
                }

                override fun onEmperorDragonEnd(chatEmperorDragonEnd: ChatEmperorDragonEnd?) {
                    activity?.onEmperorDragonEnd(chatEmperorDragonEnd)
                }

                override fun onEmperorExit(chatEmperorExit: ChatEmperorExit?) {
                    activity?.onEmperorExit(chatEmperorExit)
                }

                override fun onEmperorWorship(chatEmperorWorship: ChatEmperorWorship?) {
                    activity?.onEmperorWorship(chatEmperorWorship)
                }

                override fun onPolicyFeeds(policy: Int, newPolicyFeeds: MutableList<out BaseFeed?>?) {
                    // Kotlin generics are erased, so this cast checks only that the value is a
                    // MutableList; the element types are not verified at this point.
                    activity?.updatePolicyFeeds(policy, newPolicyFeeds as MutableList<LiveFeed>?)
                }

                override fun onGiftPictorial(giftid: String, giftPictorialBean: GiftPictorialBean) {
                    if (playView == null) return
                    // The title update goes through the PlayView's gift event subject, which is
                    // why it is skipped when there is no PlayView.
                    GiftTitleManager.getInstance().updateGiftTitle(giftid, giftPictorialBean, playView!!.giftEventSubject)
                }

                override fun onGiftEffect(model: GiftEffectModel, time: Int) {
                    activity?.faceuController?.showGiftEffect(model, time)
                }

                override fun onPushMessage(pushMessage: BasePushMessage) {
                    if (playView == null) return
                    playView!!.h5WatchGroup?.onPushMessage(pushMessage)
                }

                override fun <T : KnightGroupBusBeanGetter?> onKnightGroupBus(chatKnightGroupBusBean: T) {
                    if (playView == null) return
                    playView!!.updateKnightGroup(chatKnightGroupBusBean)
                }

                override fun onContributeRank(chatContributeRankInfo: ChatContributeRankInfo?) {
                    activity?.onContributeRank(chatContributeRankInfo)
                }

                override fun onUserWorship(chatUserWorship: ChatUserWorship?) {
                    activity?.onUserWorship(chatUserWorship)
                }

                override fun onGiftEffectStop() {
                    activity?.faceuController?.stopGiftEffect()
                }

                // Adds a caption fragment only if none tagged "CaptionFragment" is already present
                // and the feed has a non-empty relateid. Before adding it, it posts a
                // CloseActivityEvent and switches playView to the activity's current landscape
                // state.
                override fun onCaptionGroups(captionGroupList: List<CaptionGroup>) {
                    var fragment: CaptionFragment? = null
                    val manager = activity?.supportFragmentManager
                    val activeFragment = manager?.findFragmentByTag("CaptionFragment")
                    if (activeFragment == null) {
                        if (activity?.feed != null
                                && !TextUtils.isEmpty(activity?.feed?.relateid)) {
                            EventBusManager.getInstance().getBus().post(CloseActivityEvent(true))
                            if (playView != null) {
                                val activity = activity
                                if (activity != null) {
                                    val orientation = activity.isLandscapeMode()
                                    playView!!.switchLandscape(orientation)
                                }
                            }
                            if (activity?.feed?.relateid != null) fragment = CaptionFragment.newInstance(activity?.feed?.relateid
                                    ?: "", captionGroupList, true, true, false)
                            if (fragment != null) {
                                // The fragment is added without a container, under the same tag
                                // used in the lookup above, which keeps repeated pushes from
                                // stacking fragments. commitAllowingStateLoss does not throw if
                                // the activity state is already saved, but the add can then be
                                // lost.
                                activity?.supportFragmentManager?.beginTransaction()?.add(fragment, "CaptionFragment")?.commitAllowingStateLoss()
                            }
                        }
                    }
                }

                // A null syncData ends the callback. Otherwise the activity is always updated and
                // refreshed first, and then exactly one branch runs: the "compat" value handling,
                // or the UI-thread dispatch to the PK group and current mode.
                override fun onChatSync(chatSyncBean: ChatSyncBean) {
                    val syncData = chatSyncBean.syncData
                    if (syncData != null) {
                        activity?.updateSyncData(syncData)
                        activity?.refreshBySyncData(syncData)
                        val compatData: SyncValue? = syncData.getSyncValue("compat")
                        if (compatData != null) {
                            // In game live rooms and public rooms the compat push is only logged
                            // and never applied.
                            if (activity?.isGameLive() == true || activity?.isPublicRoom() == true) {
                                if (activity?.isGameLive() == true) {
                                    LivingLog.log("updateSyncpullCompat", "收到切合流push消息--当前直播间是游戏直播间")
                                } else if (activity?.isPublicRoom() == true) {
                                    LivingLog.log("updateSyncpullCompat", "收到切合流push消息--当前直播间是公共房")
                                }
                            } else {
                                val compatBean = compatData.getBean(LinkCompatBean::class.java)
                                if (compatBean?.data != null) {
                                    if (compatBean.data.combineSn != null) {
                                        // The Android version field of the payload is compared
                                        // with "9.2.0.1007", and the Boolean result is passed as
                                        // the first argument of updateCombineSn.
                                        val isVerSion = Utils.isVersionAtLeast(compatBean.data.combineSn.android, "9.2.0.1007")
                                        // The update is posted to the UI thread, and activity is
                                        // read again when the block runs, so a collected activity
                                        // skips it.
                                        ThreadUtils.runOnUiThread {
                                            activity?.updateCombineSn(isVerSion, compatBean.data.combineSn.sn, compatBean.data.combineSn.usign,
                                                    compatBean.data.combineSn.channel, chatSyncBean.roomId)
                                        }
                                    }
                                }
                            }
                        } else {
                            // This branch runs only when the sync data carries no "compat" value.
                            ThreadUtils.runOnUiThread {
                                //PK控制器切
                                val playView1 = playView
                                if (playView1 != null) {
                                    val pkGroup = playView1.multiPkGroup
                                    if (pkGroup != null) {
                                        val activity = activity
                                        if (activity != null) {
                                            // The PK group receives the activity that was checked
                                            // just above, not a reference re-read later.
                                            playView1.multiPkGroup.onSyncData(syncData, activity)
                                        }
                                    }
                                }
                                //其他控制器切
                                if (activity?.modeDispatch != null && activity?.modeDispatch?.currentMode != null) {
                                    activity?.modeDispatch?.currentMode?.onMultiSync(syncData)
                                }

                            }
                        }
                    }
                }
            })
        }
    }

    /**
     * The steps run in this order. A cached ChatPushSupport is reset and then marked reused, and a
     * new one is built only when there is no cache. With a cached wrapper holding X and H, X is
     * reset, X is marked reused, and reused becomes true. Without one, both are new and reused is
     * false. The flag follows eventHelper alone, so a cached ChatPushSupport with a null helper
     * still leaves reused false.
     */
    init {
        tag = "WatchesActivity2"
        dataSupport = DataSupport()
        activityRef = WeakReference(activity)
        chatPushSupport = if (cacheSimpleWatchWrapper != null) cacheSimpleWatchWrapper.chatPushSupport else null
        if (chatPushSupport != null) {
            chatPushSupport!!.reset()
        }
        if (chatPushSupport != null) {
            chatPushSupport!!.setReused(true)
        }
        if (chatPushSupport == null) {
            // The new instance gets the activity itself, not the weak reference.
            chatPushSupport = ChatPushSupport(activity)
        }
        eventHelper = if (cacheSimpleWatchWrapper != null) cacheSimpleWatchWrapper.eventHelper else null
        if (eventHelper == null) {
            eventHelper = WatchEventHelper()
            reused = false
        } else {
            reused = true
        }
    }

    /**
     * Read-and-clear: the first call after a reuse returns true, and every later call returns
     * false until a new wrapper is built.
     */
    fun consumeReusedFlag(): Boolean {
        val r = reused
        reused = false
        return r
    }

    /**
     * These setters and getters only store and return references. Nothing in this class reads
     * these fields itself, so callers decide their lifetimes, and null clears a value.
     */
    fun setBackgroundManager(backgroundManager: LiveBackgroundManager?) {
        this.backgroundManager = backgroundManager
    }

    fun getBackgroundManager(): LiveBackgroundManager? {
        return backgroundManager
    }

    fun setLoadingView(loadingView: LiveLoadingView?) {
        this.loadingView = loadingView
    }

    fun getLoadingView(): LiveLoadingView? {
        return loadingView
    }

    fun setLinkWatchWrapper(linkWatchWrapper: LinkWatchWrapper?) {
        this.linkWatchWrapper = linkWatchWrapper
    }

    fun getLinkWatchWrapper(): LinkWatchWrapper? {
        return linkWatchWrapper
    }

    fun setLayoutManager(layoutManager: LiveLayoutManager?) {
        this.layoutManager = layoutManager
    }

    fun getLayoutManager(): LiveLayoutManager? {
        return layoutManager
    }

    fun setSeiManager(seiManager: SeiManager?) {
        this.seiManager = seiManager
    }

    fun getSeiManager(): SeiManager? {
        return seiManager
    }

    /**
     * Stored as given; this wrapper never releases or uses the surface on its own.
     */
    fun setTargetScreenSurface(targetScreenSurface: TargetScreenSurface?) {
        this.targetScreenSurface = targetScreenSurface
    }

    fun getTargetScreenSurface(): TargetScreenSurface? {
        return targetScreenSurface
    }
}
