/*
 * Connects an H5PluginFragment to the live room's data and UI events. Two payloads are taken from
 * the shared sync map under keys built from relateId, deduplicated, parsed into beans and held in
 * StateFlows that start eagerly in scope. Each input flow then gets its own collector started
 * through launchRepeatOnLifecycle at CREATED, which hands every value to a fragment method. The
 * sync-derived flows therefore keep running in scope whatever the fragment's lifecycle, while only
 * their delivery to the fragment goes through the lifecycle-bound collectors.
 */
package com.bralefen.detail.watch.live.biz.h5

import androidx.lifecycle.Lifecycle
import com.engine.utils.JSONUtils
import com.bralefen.bean.chat.BaseChat
import com.bralefen.bean.chat.ChatWebAppChange
import com.bralefen.detail.refactor.watchmore.event.PopupEvent
import com.bralefen.detail.refactor.watchmore.event.PopupHideEvent
import com.bralefen.detail.refactor.watchmore.event.PopupShowEvent
import com.bralefen.detail.watch.live.biz.NativeViewClick
import com.bralefen.detail.watch.live.biz.bottom.event.LiveMoreDialogShowEvent
import com.bralefen.detail.watch.live.biz.clear.LiveClearState
import com.bralefen.detail.watch.live.biz.editinput.event.LiveKeyboardChangeEvent
import com.bralefen.detail.watch.live.biz.h5.event.ClickBarrageGameEvent
import com.bralefen.detail.watch.live.biz.h5.event.ClickMusicEvent
import com.bralefen.detail.watch.live.biz.h5.event.ClickWanfaEvent
import com.bralefen.detail.watch.live.biz.h5.event.ClickYinXiaoEvent
import com.bralefen.detail.watch.live.biz.h5.event.H5ActionCloseEvent
import com.bralefen.detail.watch.live.biz.h5.event.H5Call
import com.bralefen.detail.watch.live.biz.h5.event.H5CallBackJS
import com.bralefen.detail.watch.live.biz.h5.event.H5ClickKnightEvent
import com.bralefen.detail.watch.live.biz.h5.event.H5HidePkUserSelectEvent
import com.bralefen.detail.watch.live.biz.h5.event.H5LinkApplyEvent
import com.bralefen.detail.watch.live.biz.h5.event.H5NetworkQualityChangeEvent
import com.bralefen.detail.watch.live.biz.h5.event.H5OnCickWanfaGonggaoEvent
import com.bralefen.detail.watch.live.biz.h5.event.H5OnPLayoutClickEvent
import com.bralefen.detail.watch.live.biz.h5.event.H5OutHotWordsChangedEvent
import com.bralefen.detail.watch.live.biz.h5.event.H5UpdateRewardBtn
import com.bralefen.detail.watch.live.biz.h5.event.H5UserIntimacyToJSEvent
import com.bralefen.detail.watch.live.biz.h5.event.H5WanItemClickEvent
import com.bralefen.detail.watch.live.biz.h5.event.H5WanShowEvent
import com.bralefen.detail.watch.live.biz.h5.event.H5WebAppDataSuccessEvent
import com.bralefen.detail.watch.live.biz.h5.event.OnTimeReceiveEvent
import com.bralefen.detail.watch.live.biz.h5.event.UpdateLinkEvent
import com.bralefen.lifecycle.launchRepeatOnLifecycle
import com.prinono.zego.SyncKey
import com.prinono.zego.SyncValue
import com.prinono.zego.bean.H5WanBean
import com.prinono.zego.bean.RoomH5Bean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.stateIn

/**
 * 配置H5插件：订阅同步数据及各类事件
 */
fun H5PluginFragment.configH5(
    relateId: String,
    scope: CoroutineScope,
    syncDataFlow: StateFlow<Map<SyncKey.KeyOfSyncKey, SyncValue>>,
    nativeClickFlow: Flow<NativeViewClick>,
    appPluginFlow: Flow<ChatWebAppChange>,
    h5CallFlow: Flow<H5Call>,
    popupFlow: MutableSharedFlow<PopupEvent>,
    clearState: MutableStateFlow<LiveClearState>,
    moreDialogShowFlow: MutableSharedFlow<LiveMoreDialogShowEvent>,
    keyboardChangeFlow: MutableSharedFlow<LiveKeyboardChangeEvent>
) {

    /**
     * 收到房间相关信息
     */
    val roomKey = SyncKey.KeyOfSyncKey("room_h5", relateId)
    // Maps that lack roomKey are skipped, and a new entry is passed on only when its data differs
    // from the previous one, so republishing an equal payload does not trigger another parse.
    val room = syncDataFlow.mapNotNull { it[roomKey] }.distinctUntilChangedBy {
        it.data
    }
    // getBean is tried first and JSON parsing of data.toString() is the fallback; if both give
    // null the update is dropped, and the StateFlow keeps its last good bean. Eagerly starts
    // collection at once in scope with null as the initial value.
    val roommH5 = room.mapNotNull {
        it.getBean(RoomH5Bean::class.java) ?: JSONUtils.fromJson(RoomH5Bean::class.java, it.data.toString())
    }.stateIn(scope, SharingStarted.Eagerly, null)

    /**
     * 收到玩相关信息
     */
    val wanKey = SyncKey.KeyOfSyncKey("h5_wan", relateId)
    // Same lookup and dedup as the room entry, but under the "h5_wan" key for this relateId.
    val wan = syncDataFlow.mapNotNull { it[wanKey] }.distinctUntilChangedBy {
        it.data
    }
    // Unlike the room entry there is no getBean attempt: the bean comes only from parsing the data
    // text, and unparsable payloads are dropped.
    val wean = wan.mapNotNull {
        JSONUtils.fromJson(H5WanBean::class.java, it.data.toString())
    }.stateIn(scope, SharingStarted.Eagerly, null)

    /**
     * 注册各个事件回调
     */
    //注册房间H5
    launchRepeatOnLifecycle(Lifecycle.State.CREATED) {
        // filterNotNull hides the initial null, so syncPullRoomH5 only receives parsed beans.
        // Being a StateFlow, a restarted collector first gets the current bean again.
        roommH5.filterNotNull().collect {
            syncPullRoomH5(it)
        }
    }

    //注册wan
    launchRepeatOnLifecycle(Lifecycle.State.CREATED) {
        // Same pattern as the room collector: every non-null parsed wan bean, the current one
        // included, goes to syncPullMsg.
        wean.filterNotNull().collect {
            syncPullMsg(it)
        }
    }

    //注册natveClick
    launchRepeatOnLifecycle(Lifecycle.State.CREATED) {
        // Each NativeViewClick is forwarded as-is to onNativeClick.
        nativeClickFlow.collect {
            onNativeClick(it)
        }
    }

    //注册ChatWebApp
    launchRepeatOnLifecycle(Lifecycle.State.CREATED) {
        // Each ChatWebAppChange is forwarded to handleChatWebAppChange.
        appPluginFlow.collect {
            handleChatWebAppChange(it)
        }
    }

    //注册h5Call
    launchRepeatOnLifecycle(Lifecycle.State.CREATED) {
        // One collector dispatches every H5Call subtype, so the calls run one after another in
        // arrival order and a slow handler delays the ones behind it.
        h5CallFlow.collect {
            // The when is a statement, so H5Call values that match no branch are ignored. Branches
            // with is match by type and read the event's fields. The four click branches without
            // is compare the value with == against the named value, so only that exact instance
            // triggers them.
            when (it) {
                //奖励后刷新按钮
                is H5UpdateRewardBtn -> sendResult(it.result)
                //回调JS
                is H5CallBackJS -> sendCallback(it.method, it.callback, it.result)
                //点击骑士
                is H5ClickKnightEvent -> notifyWatchGroup(it.liveId, it.authorId, it.showDialog)
                //H5关闭
                is H5ActionCloseEvent -> bindWebViewCallback()
                //绑定点击后的数据
                is H5WanItemClickEvent -> bindWatchItem(it.v, it.bean)
                //显示玩列表监听
                is H5WanShowEvent -> notifyWatchChanged()
                //刷新h5
                is H5WebAppDataSuccessEvent -> loadWebApp(it.webAppData)
                //热词变化
                is H5OutHotWordsChangedEvent -> setGroupVisible(it.show)
                //更新申请
                is UpdateLinkEvent -> updateLinkBtn(it.isClear, it.isShowLinkBtn)
                //递送用户亲密
                is H5UserIntimacyToJSEvent -> sendIntimacy(it.intimacyToH5JSON)
                //点击玩法公告
                is H5OnCickWanfaGonggaoEvent -> closeGroup()
                //布局点击
                is H5OnPLayoutClickEvent -> updateData(it.addData, it.clickId)
                //连麦申请
                is H5LinkApplyEvent -> sendLinkNativeBtn()
                //隐藏pk用户选择
                is H5HidePkUserSelectEvent -> refreshGroup()
                //网络变化
                is H5NetworkQualityChangeEvent -> setTxQuality(it.txQuality)
                //点击弹幕游戏
                ClickBarrageGameEvent -> stopGroup()
                //点击音乐
                ClickMusicEvent -> clearGroup()
                //点击玩法
                ClickWanfaEvent -> resetGroup()
                //点击音效
                ClickYinXiaoEvent -> releaseGroup()
                //收到时间
                is OnTimeReceiveEvent -> updateCountDown(it.countDownId, it.total)
            }
        }
    }

    //注册pop弹窗
    launchRepeatOnLifecycle(Lifecycle.State.CREATED) {
        // popupFlow is a SharedFlow, so only events emitted while this collector runs are seen;
        // earlier ones are not replayed unless the flow was built with replay.
        popupFlow.collect {
            // Only show and hide events are handled; any other PopupEvent passes through with no
            // effect. Both use the event's key.
            when (it) {
                //弹窗相关
                is PopupShowEvent -> clearKey(it.key)
                is PopupHideEvent -> removeKeyData(it.key)

            }
        }
    }

    //注册clearState
    launchRepeatOnLifecycle(Lifecycle.State.CREATED) {
        // As a StateFlow, clearState delivers its current value as soon as collection starts and
        // then only values not equal to the last one, so setRecording receives the current record
        // state first.
        clearState.collect {
            setRecording(it.record)
        }
    }

    //注册更多弹窗显示
    launchRepeatOnLifecycle(Lifecycle.State.CREATED) {
        // The event's content is not read; every emission simply calls onWatchMoreShow.
        moreDialogShowFlow.collect {
            onWatchMoreShow()
        }
    }

    //注册键盘变化
    launchRepeatOnLifecycle(Lifecycle.State.CREATED) {
        // The boolean flag becomes the text "show" or "hide", sent together with the event's width
        // and height, for example a shown keyboard gives sendSizeEvent("show", width, height).
        keyboardChangeFlow.collect {
            sendSizeEvent(if (it.isKeyBoardShow) "show" else "hide", it.width, it.height)
        }
    }
}
