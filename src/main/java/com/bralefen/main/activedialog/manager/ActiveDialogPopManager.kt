/*
 * Schedules server-defined popups for a non-live scene and a live scene, plus a separate queue of
 * pushed "out hole" popups, and decides when and whether each one may appear. Server lists arrive
 * through processPopData and handlePopInfoMessage and are sorted by delaySecond. startCheck,
 * resetCheck and setCurrentScene then post delayed 1001 messages on the main looper, and each one
 * runs checkDialogList, which handles at most one due item of the current list. Pushed items enter
 * outHoleQueue through parseAndShowOutHoleDialog and are drained by checkNextPop and
 * showOutHoleDialog, with a 2-second gap enforced through nextPopAllowedTime and
 * nextOutHolePopTime. Shown slotIds are saved per user so that a slot is not offered again until
 * clearExpireSlotIds drops it, and lifecycle, disturb-watcher and fishpond signals set the flags
 * that gate both paths.
 */
package com.bralefen.main.activedialog.manager

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import androidx.lifecycle.Observer
import com.engine.logfile.LogManagerLite
import com.engine.utils.JSONUtils
import com.bralefen.XpackConfig
import com.bralefen.base.BaseApplication
import com.bralefen.base.WeakHandler
import com.bralefen.base.disturb.DialogDisturbWatcher
import com.bralefen.base.disturb.DisturbWatcherStateChangedListener
import com.bralefen.bean.feed.NewUserLiveData
import com.bralefen.detail.watch.WatchesList2Activity
import com.bralefen.env.AppEnvLite
import com.bralefen.finder.event.FinderEventsManager
import com.bralefen.grpc.BehaviorHelper
import com.bralefen.home.HomeFragment
import com.bralefen.home.callback.PopfishEnvLiveData
import com.bralefen.main.MainActivity
import com.bralefen.main.activedialog.ActiveDialogActivity
import com.bralefen.main.activedialog.bean.ProomFollowGuideBean
import com.bralefen.main.newuserhelper.TAG as tag
import com.bralefen.manager.EventBusManager
import com.bralefen.manager.PreferenceManagerLite
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.HttpUtilsLite
import com.bralefen.network.Request.ModelAdapterRequest
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.proom.ProomStateGetter
import com.bralefen.snackbar.DialogPopBean
import com.bralefen.snackbar.DialogPopOutHoleBean
import com.bralefen.snackbar.SnackBarBean
import com.bralefen.snackbar.bar.SnackBarHelper
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.JumpUtils
import com.bralefen.utils.Logger
import com.bralefen.utils.StringUtilsLite
import com.bralefen.utils.TimeUtils
import org.json.JSONException
import org.json.JSONObject
import java.util.Comparator
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Process-wide singleton that also listens to the disturb watcher. Its state lives in plain fields
 * changed from main-looper handlers and from outside callers, and only checkDialogList and
 * startCheck lock on the object.
 */
object ActiveDialogPopManager : DisturbWatcherStateChangedListener {


    /**
     * Picks the data holder for the given scene whatever the current scene is, so
     * handlePopInfoMessage can compare a message's count with the scene the message names rather
     * than the active one.
     */
    private fun getPopData(scene: ActivePopType): DialogPopData {

        return when (scene) {
            ActivePopType.UNLIVE_POP -> {
                mUnLiveDialogPopData
            }


            ActivePopType.LIVE_POP -> {
                mLiveDialogPopData
            }
        }
    }

    /**
     * The shown-slot map is stored under the user id plus a suffix, so each account keeps its own
     * record and switching users reads a different preference.
     */
    private fun getSlotIdKey(): String {
        return UserUtilsLite.getUserId() + "_SLOTID"
    }

    // ==================== 常量与状态 ====================
    private val logger = Logger(ActiveDialogPopManager::class.java)


    /** 子模式弹窗状态，为 1 时先暂存跳外挖矿消息 */
    private var childModeStatus: Int = 1

    /** 待处理的跳外挖矿消息 */
    private var pendingOutHoleJson: JSONObject? = null

    /** 日志Tag */
    val logTag = "zhangsan"
    /**
     * Holds a fixed string of its own, separate from logTag.
     */
    private val legacyTag = "lisi"

    /** 是否有弹窗正在展示（用户可见） */
    var mIsCenterShow = AtomicBoolean(false)
        private set

    /** 弹窗功能轮询调度是否运行中 */
    var mIsCheckActiveDialog = AtomicBoolean(false)
        private set

    /** 非直播场景下的弹窗数据 */
    private val mUnLiveDialogPopData = DialogPopData(86400, "", 0, -1, 0)

    /** 非直播场景下的弹窗列表 */
    private val mUnLiveDialogPopList = CopyOnWriteArrayList<DialogPopBean.PopInfo>()

    /** 直播间关联ID */
    private var liveRelateId = ""
    /** 主播ID */
    private var liveAuthorId = ""
    /** 直播场景下的弹窗数据 */
    private val mLiveDialogPopData = DialogPopData(86400, "", 0, -1, 0)

    /** 直播场景下的弹窗列表 */
    private val mLiveDialogPopList = CopyOnWriteArrayList<DialogPopBean.PopInfo>()

    /** 当前弹窗列表 */
    private var mCurrentDialogPopList = mUnLiveDialogPopList

    /** 当前弹窗数据 */
    private var mCurrentDialogPopData = mUnLiveDialogPopData

    /** 当前弹窗场景类型 */
    var mCurrentSceneType = ActivePopType.UNLIVE_POP
        /**
         * Setter is private: callers change the scene only through switchPopType or startCheck.
         */
        private set

    // ==================== Tab 常量 ====================

    val HOME_TAB = "shouye"
    private val NEARBY_TAB = "fujin"
    val MESSAGE_TAB = "xiaoxi"
    val FOLLOW_TAB = "guanzhu"
    val MINE_TAB = "wode"
    val LIVEROOM_TAB = "zhibojian"


    /** 直播间相关 */
    private var curLiveTab: String? = null
    /**
     * When true it counts as disturbance in checkDialogList, and it selects "link" or "unlink" in
     * isSubTabMatched.
     */
    private var linkStatus = false

    /** 防打扰 */
    private var isDisturbing = false

    /** 当前是否处于横屏 */
    private var isLandscape = false

    /** 是否已有待执行的跳外挖矿检查 */
    private var receiveNext: Boolean = false

    /** 弹窗检查触发时间 */
    private var beginCheckTime: Long = 0

    /** 鱼塘弹窗是否可用 */
    private var fishpondAvailable = false

    /** 跳外挖矿是否显示中 */
    private var isShowingOutHole = false

    /** 下次弹窗允许的时间戳（ms） */
    private var nextPopAllowedTime: Long = 0

    /** 跳外挖矿下次弹窗允许的时间戳（ms） */
    private var nextOutHolePopTime: Long = 0

    /** SlotId 记录已弹窗限制 */
    private var slotIdMap: HashMap<String, Long>? = null

    /** 是否有 Native 弹窗正在显示 */
    private var isNativeDialogShowing = false

    /** 当前场景标识 */
    private var currentScene: String = HOME_TAB

    /** 当前Tab名称 */
    private var curTabName: String? = null

    /** MessageHandler */
    private val popMessageHandler: WeakHandler.IHandler = WeakHandler.IHandler { msg -> handlePopMessage(msg) }
    private val outHoleMessageHandler: WeakHandler.IHandler = WeakHandler.IHandler { msg -> handleOutHoleMessage(msg) }
    private val popWeakHandler = WeakHandler(popMessageHandler, Looper.getMainLooper())
    private val outHoleWeakHandler = WeakHandler(outHoleMessageHandler, Looper.getMainLooper())


    /** 页面生命周期回调 */
    private val activityLifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
        // Resuming any activity outside the allowed set stops list checking and rewinds both
        // indexes, so the delays start over on the next startCheck.
        override fun onActivityResumed(activity: Activity) {
            val isAllow = canIncreaseScene(activity)
            logTag
            StringBuilder().append("onActivityResumed increase : ").append(isAllow).run {  }
            if (!isAllow) {
                cancelCheck("onActivityResumed $activity")
            }
        }

        override fun onActivityStopped(activity: Activity) {
            // Stops only when the whole app is in the background, not when moving from one
            // activity to another.
            if (BaseApplication.getInstance().isBackground()) {
                cancelCheck("onActivityStopped")
            }
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

        override fun onActivityDestroyed(activity: Activity) {}

        override fun onActivityPaused(activity: Activity) {}

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

        override fun onActivityStarted(activity: Activity) {}
    }

    // ==================== 跳外挖矿队列 ====================

    /** 跳外挖矿待展示队列 */
    private val outHoleQueue = ConcurrentLinkedQueue<DialogPopOutHoleBean>()

    /** H5 页面附加参数 */
    private var h5PageParam: String = ""

    /** 当前用户ID */
    private var currentUserId = UserUtilsLite.getUserId()

    /** 原生弹窗排除页面 */
    private var nativePopExcludedPages: MutableList<String> = mutableListOf("floating_live_room")

    // ==================== 初始化 ====================

    init {
        // 注册防打扰监听
        DialogDisturbWatcher.getInstance().addDisturbWatcherListener(this)
        // 监听鱼塘弹窗可用状态
        PopfishEnvLiveData.getInstance().observeForever(Observer { isUsable ->
            handlePopAvailable(isUsable!!)
        })

    }

    // ==================== 外部数据存取 ====================

    /** 直播场景弹窗数据 */
    val liveData: DialogPopData
        get() = mLiveDialogPopData

    /** 外部数据存取[liveRelateId] */
    fun getLiveRelateId(): String {
        return liveRelateId
    }



    // ==================== Handler 处理方法 ====================

    private fun handleOutHoleMessage(msg: Message?) {
        // Message 1003 is the retry for the out-hole queue. It passes true, so a still-closed gate
        // adds 2 seconds for each extra queued item.
        if (msg != null) {
            when (msg.what) {
                1003 -> {
                    checkNextPop(true)

                }
            }
        }
    }

    /**
     * Runs only from setChildModeStatus after the status has been set to 0, so
     * parseAndShowOutHoleDialog queues the stashed message instead of stashing it again.
     */
    private fun flushPendingOutHole() {
        val data = pendingOutHoleJson
        if (data != null) {
            parseAndShowOutHoleDialog(data)
            pendingOutHoleJson = null
        }
    }

    private fun handlePopMessage(msg: Message?) {
        // Message 1001 is the list-path tick. Each one scans the current list once.
        if (msg != null) {
            when (msg.what) {
                1001 -> {
                    checkDialogList()

                }
            }
        }
    }

    // ==================== 核心调度逻辑 ====================

    /** 未到允许弹窗的时间时延迟再检查，否则展示跳外挖矿队列中的弹窗 */
    private fun checkNextPop(isWaitByPrevDisplay: Boolean = true): Boolean {
        // Either posts showOutHoleDialog and returns true, or defers and returns false. With the
        // gate 1500 ms away and 3 queued items, true gives 1500 + (3-1)*2000 + 20 = 5520 ms and
        // false gives 1520 ms. The 20 ms margin makes sure the gate has opened when the message
        // fires. An empty queue defers with no message, and repeated calls can leave several 1003
        // messages pending.
        val currentTime = System.currentTimeMillis()

        if (nextPopAllowedTime > currentTime) {

            if (outHoleQueue.size > 0) {
                val extraTime = if (isWaitByPrevDisplay) {
                    (outHoleQueue.size - 1) * 2000L
                } else {
                    0L
                }
                val delayTime = (nextPopAllowedTime - currentTime) + extraTime + 20
                outHoleWeakHandler.sendEmptyMessageDelayed(1003, delayTime)

            }
            return false
        } else {
            outHoleWeakHandler.post(Runnable {
                showOutHoleDialog()
            })
            return true
        }
    }

    // 按顺序检查当前列表中已到展示时间的弹窗
    private fun checkDialogList() {
        // These values are read before the lock and only feed the log line.
        val current = mCurrentSceneType
        val isShow = mIsCenterShow.get()
        val curIndex = mCurrentDialogPopData.curIndex
        val listSize = mCurrentDialogPopList.size

        StringBuilder().append("checkDialogList -------> mCurrentSceneType: ").append(current).append(", centerIsShow: ").append(isShow).append(", currentIndex: ").append(curIndex).append(", listSize: ").append(listSize).run {  }

        // The lock covers the whole scan, so a concurrent startCheck, which is also synchronized
        // on this object, cannot rewind curIndex in the middle of it.
        synchronized(this@ActiveDialogPopManager) {
            // Items before curIndex were already shown or dropped in this round, so the scan
            // starts at curIndex.
            if (mCurrentDialogPopData.curIndex < mCurrentDialogPopList.size) {
                var itemIndex = mCurrentDialogPopData.curIndex
                while (itemIndex < mCurrentDialogPopList.size) {
                    // Whole seconds since the item's timer started, with 200 ms added so a 1001
                    // message that fires slightly early still counts. For delaySecond 5 and 4990
                    // ms elapsed, (4990 + 200) / 1000 = 5, which is due.
                    val itemDuringTime = (System.currentTimeMillis() - mCurrentDialogPopList.get(itemIndex).sceneBeginTime + 200) / 1000
                    // The item's comma-separated sceneTab must contain currentScene exactly, for
                    // example "guanzhu,shouye,fujin" against "shouye".
                    val sceneValid = isTabAvailable(mCurrentDialogPopList.get(itemIndex).sceneTab ?: "", currentScene)
                    val delayTime = mCurrentDialogPopList.get(itemIndex).delaySecond

                    StringBuilder().append("itemDuringTime: ").append(itemDuringTime).append(", delaySecond: ").append(delayTime).append(", sceneValid:").append(sceneValid).append(" \nmCurrentSceneType: ").append(mCurrentSceneType).append(", listSize: ").append(mCurrentDialogPopList.size).append(", curIndex:").append(mCurrentDialogPopData.curIndex).append(", totalSize:").append(mCurrentDialogPopList.size).append("，mCurLiveTab: ").append(curLiveTab).run {  }

                    // The first due, in-scene item is handled and the method returns. Items that
                    // are not due yet are passed over and wait for their own 1001 message.
                    if (mCurrentDialogPopList.get(itemIndex).delaySecond <= itemDuringTime && sceneValid) {

                        if (mCurrentSceneType == ActivePopType.LIVE_POP) {
                            // In the live scene the item's tab must also list curLiveTab, which
                            // updateLiveInfo sets and cancelCheck clears. A mismatch drops the
                            // item for this round by moving curIndex on.
                            if (!isTabAvailable(mCurrentDialogPopList.get(itemIndex).tab, curLiveTab ?: "")) {
                                LogManagerLite.getInstance().writeLog(logTag, "scene:${mCurrentDialogPopData.scene},count:${mCurrentDialogPopData.count}," + "listSize:${mCurrentDialogPopList.size}, needShowTab: ${mCurrentDialogPopList.get(itemIndex).tab}")
                                // The skiped flag limits the failure report to one per item until
                                // cancelCheck reports it again with "none" and clears the flag.
                                if (!mCurrentDialogPopList.get(itemIndex).skiped) {
                                    reportPopEvent(mCurrentDialogPopList.get(itemIndex), "fail", "unmatch_room_type")
                                    mCurrentDialogPopList.get(itemIndex).skiped = true
                                }
                                mCurrentDialogPopData.curIndex = mCurrentDialogPopData.curIndex + 1
                                return
                            }
                        }

                        // Link mode is treated like a disturbing dialog. Center-shown and
                        // child-mode password are checked next in one branch, and the report names
                        // only the first cause that applies.
                        val isDisturbCheck = DialogDisturbWatcher.getInstance().isDialogCaseDisturbing() || linkStatus
                        val isOpenChild = PreferenceManagerLite.hasChildModePassword()

                        if (isDisturbCheck || mIsCenterShow.get() || isOpenChild) {
                            LogManagerLite.getInstance().writeLog(logTag, "Is in disturb check, or centerIsShow: " + mIsCenterShow.get())
                            if (!mCurrentDialogPopList.get(itemIndex).skiped) {
                                if (isDisturbCheck) {
                                    reportPopEvent(mCurrentDialogPopList.get(itemIndex), "fail", "enter_other_scene")
                                } else if (mIsCenterShow.get()) {
                                    reportPopEvent(mCurrentDialogPopList.get(itemIndex), "fail", "unterminate_process")
                                } else if (isOpenChild) {
                                    reportPopEvent(mCurrentDialogPopList.get(itemIndex), "fail", "teen_popup_is_active")
                                }
                                mCurrentDialogPopList.get(itemIndex).skiped = true
                            }
                            // The blocked item is dropped for this round; it comes back only after
                            // a reset or a new startCheck rewinds curIndex.
                            mCurrentDialogPopData.curIndex = mCurrentDialogPopData.curIndex + 1
                            return
                        }

                        // Landscape returns without moving curIndex, so the same item is tried
                        // again on the next 1001 message, and each such try is reported.
                        if (isLandscape) {
                            reportPopEvent(mCurrentDialogPopList.get(itemIndex), "fail", "enter_landscape_scene")
                            return
                        }

                        // The scene type and the watch state must agree. On a mismatch the method
                        // returns without moving curIndex or reporting.
                        if (mCurrentSceneType == ActivePopType.LIVE_POP && !AppEnvLite.isWatchActive()) {
                            LogManagerLite.getInstance().writeLog(logTag, "Error: mCurrentPopType: ${mCurrentSceneType}, isWatchActive: ${AppEnvLite.isWatchActive()}")
                            return
                        }

                        if (mCurrentSceneType == ActivePopType.UNLIVE_POP && AppEnvLite.isWatchActive()) {
                            LogManagerLite.getInstance().writeLog(logTag, "Error: mCurrentPopType: ${mCurrentSceneType}, isWatchActive: ${AppEnvLite.isWatchActive()}")
                            return
                        }

                        val dialogItemTmp = mCurrentDialogPopList.get(itemIndex)

                        // An out-hole popup was shown less than 2 seconds ago, so the check is
                        // rescheduled for the remaining wait plus 2 ms and the index is left
                        // alone.
                        if (nextOutHolePopTime > System.currentTimeMillis()) {
                            val waitTime = nextOutHolePopTime - System.currentTimeMillis()
                            popWeakHandler.sendEmptyMessageDelayed(1001, waitTime + 2)
                            reportPopEventByType(dialogItemTmp, "unterminte_process_wait")
                            return
                        }

                        // curIndex moves on before validation, so an item that is already recorded
                        // or outside its time window is dropped rather than retried.
                        mCurrentDialogPopData.curIndex = mCurrentDialogPopData.curIndex + 1

                        // The item is shown only if its slotId is absent from the persisted map
                        // and the server time lies strictly inside its start and end window.
                        if (!checkSlotIdHasPoped(dialogItemTmp.slotId) && dialogIsValid(dialogItemTmp)) {
                            showPopItem(dialogItemTmp)
                        } else {
                            LogManagerLite.getInstance().writeLog(logTag, "checkSlotIdHasPoped:${checkSlotIdHasPoped(dialogItemTmp.slotId)}, dialogIsValid:${dialogIsValid(dialogItemTmp)}")
                            reportPopEvent(mCurrentDialogPopList.get(itemIndex), "fail", "repeated_ popup")
                        }
                        return
                    }
                    itemIndex++
                }
            }
        }
    }


    /** 展示当前弹窗列表中的弹窗 */
    private fun showPopItem(popupItem: DialogPopBean.PopInfo) {
        // Both ids are required. Without them nothing is shown, recorded or reported, even though
        // curIndex has already moved past the item.
        if (TextUtils.isEmpty(popupItem.slotId) || TextUtils.isEmpty(popupItem.uniqueId)) {
            return
        }

        if (mCurrentSceneType == ActivePopType.LIVE_POP) {
            // These two live uniqueIds only log. They set no center flag, record no slot and leave
            // the gate untouched.
            when (popupItem.uniqueId) {
                "clientAuthorLabel" -> Logger.log("popItemUniqueId", "POP_TYPE_LABEL")
                "clientAuthorFollow" -> Logger.log("popItemUniqueId", "POP_TYPE_FOLLOW")
                else -> {
                    JumpUtils.H5Dialog
                        .create(popupItem.url ?: "", "", popupItem.slotId ?: "", popupItem.uniqueId ?: "")
                        .setAuthorId(liveAuthorId)
                        .setRelateId(liveRelateId)
                        .show(AppEnvLite.getContext())
                    showActiveDialog(popupItem, null, "1")
                    if (fishpondAvailable) {
                        this.isShowingOutHole = true
                    }
                    // Keeps the out-hole queue quiet for 2 seconds after this popup.
                    nextPopAllowedTime = System.currentTimeMillis() + 2000
                }
            }
        } else {
            JumpUtils.H5Dialog
                .create(popupItem.url ?: "", "", popupItem.slotId ?: "", popupItem.uniqueId ?: "")
                .show(AppEnvLite.getContext())
            showActiveDialog(popupItem, null, "1")
            if (fishpondAvailable) {
                this.isShowingOutHole = true
            }
            nextPopAllowedTime = System.currentTimeMillis() + 2000
        }
    }



    // ==================== 调度操作 ====================

    /** 防打扰时移除跳外挖矿检查，否则 3 秒后再检查队列 */
    private fun scheduleCheck() {
        // When disturbance ends, a single 1003 check is queued 3000 ms out, and the gate is set to
        // 2980 ms so it has opened when that check runs and the head shows at once. When
        // disturbance starts, the pending check is removed instead.
        if (!isDisturbing) {
            receiveNext = outHoleWeakHandler.hasMessages(1003)
            if (!receiveNext) {
                val checkInterval = 3000L
                nextPopAllowedTime = System.currentTimeMillis() + checkInterval - 20
                outHoleWeakHandler.sendEmptyMessageDelayed(1003, checkInterval)

            }
        } else {
            outHoleWeakHandler.removeMessages(1003)

        }
    }

    /**
     * 展示跳外挖矿弹窗。
     *
     * 取 [outHoleQueue] 队首弹窗，依次校验 tab、subTab、鱼塘可用性和展示对象
     * （target=author / target=user），不满足条件时上报原因。
     * 展示后 2 秒内不再弹出下一个。
     */
    private fun showOutHoleDialog() {
        // Peek, not poll: the head stays in the queue until a branch below decides its fate.
        val queueData = outHoleQueue.peek()
        if (queueData == null) { return }
        val popupItem = queueData.popInfo
        if (popupItem == null) { return }

        var dnd = false
        // A dnd of 0 opts out of disturb checks. Otherwise a child-mode status of 1 forces
        // disturbance, and failing that the watcher is asked.
        if (queueData.dnd == 0) {
            // dnd 为 0 时不受防打扰限制
        } else if (childModeStatus == 1) {
            dnd = true
        } else {
            // 检查当前防打扰状态
            dnd = DialogDisturbWatcher.getInstance().isAnyDisturbing()
        }

        val tab = queueData.tab
        val curLiveTabSafe = curLiveTab ?: ""

        // An item rejected for tab, subTab or fishpond is removed and the next head is tried at
        // once. The recursion goes as deep as the number of rejected items in a row.
        if (!isTabMatched(tab, curLiveTabSafe)) {
            reportPopEventByType(popupItem, "tab_not_match", queueData.popType)
            outHoleQueue.poll()
            showOutHoleDialog()
            return
        }

        if (!isSubTabMatched(queueData.subTab)) {
            reportPopEventByType(popupItem, "sub_tab_not_match", queueData.popType)
            outHoleQueue.poll()
            showOutHoleDialog()
            return
        }

        val isTeenOpen = PreferenceManagerLite.hasChildModePassword()

        LogManagerLite.getInstance().writeLog(logTag, "showOutHoleDialog popupItem: " + popupItem + " isInDisturbCheck:" + dnd + " isOpenChild:" + isTeenOpen + " isShowingNativeDialog:" + isNativeDialogShowing)

        // A fishpond popup needs fishpond support, unless an out-hole popup is already marked as
        // showing.
        if (popupItem.uniqueId == "popup_dream_ocean" && !this.fishpondAvailable && !this.isShowingOutHole) {
            reportPopEventByType(popupItem, "fishpond_unsupport", queueData.popType)
            outHoleQueue.poll()
            showOutHoleDialog()
            return
        }

        val target = queueData.target
        // Author-target items apply only while the user is live streaming. In that case teen mode
        // reports a failure, and the item is removed either way.
        if (target == "author") {
            if (AppEnvLite.isLiving()) {
                if (isTeenOpen) {
                    reportPopEventByType(popupItem, "teen_popup_is_active", queueData.popType)
                } else {
                    val param = mapOf(
                        "slotId" to (popupItem.slotId ?: ""),
                        "uniqueId" to (popupItem.uniqueId ?: ""),
                        "popType" to (queueData.popType ?: "")
                    )
                    // Native ids are handled in code and skip the H5 dialog. The item is still
                    // counted as shown and the gates still move.
                    val handled = handleNativePop(popupItem, queueData, param)
                    if (!handled) {
                        JumpUtils.H5Dialog
                            .createWithPopType(popupItem.url ?: "", "", popupItem.slotId ?: "", popupItem.uniqueId ?: "", queueData.popType ?: "")
                            .setAuthorId(currentUserId)
                            .setRelateId(h5PageParam)
                            .showWithParams(AppEnvLite.getContext(), param)
                    }

                    if (this.fishpondAvailable) {
                        this.isShowingOutHole = true
                    }
                    // Passing a popType keeps mIsCenterShow unchanged, so out-hole popups do not
                    // block the list path through that flag.
                    showActiveDialog(popupItem, queueData.popType, "1")
                    nextOutHolePopTime = System.currentTimeMillis() + 2000
                    nextPopAllowedTime = System.currentTimeMillis() + 2000
                }
            } else {
                reportPopEventByType(popupItem, "user_popup_unsupport", queueData.popType)
            }
            outHoleQueue.poll()
            if (outHoleQueue.size > 0) {
                // The head was shown just now, so the gate is 2 seconds away and this schedules a
                // 1003 check about 2020 ms out. If the head was only reported, the gate may
                // already be open and the next item is posted at once.
                checkNextPop(false)
            }
        } else if (target == "user") {
            if (AppEnvLite.isLiving()) {
                // A user-target item is dropped while streaming, and the next head is tried.
                reportPopEventByType(popupItem, "author_popup_unsupport", queueData.popType)
                outHoleQueue.poll()
                showOutHoleDialog()
            } else {
                // These three early returns keep the item at the head, and each later attempt
                // reports it again.
                if (dnd && !isNativeDialogShowing) {
                    reportPopEventByType(popupItem, "enter_other_scene", queueData.popType)
                    return
                }
                if (isTeenOpen) {
                    reportPopEventByType(popupItem, "teen_popup_is_active", queueData.popType)
                    return
                }
                if (AppEnvLite.isWatchActive() && isLandscape) {
                    reportPopEventByType(popupItem, "enter_landscape_scene", queueData.popType)
                    return
                }
                // While watching a live room the H5 popup gets the room's author and relate ids.
                // Outside a room it gets neither.
                if (AppEnvLite.isWatchActive()) {
                    val param = mapOf(
                        "slotId" to (popupItem.slotId ?: ""),
                        "uniqueId" to (popupItem.uniqueId ?: ""),
                        "popType" to (queueData.popType ?: "")
                    )
                    val handled = handleNativePop(popupItem, queueData, param)
                    if (!handled) {
                        JumpUtils.H5Dialog
                            .createWithPopType(popupItem.url ?: "", "", popupItem.slotId ?: "", popupItem.uniqueId ?: "", queueData.popType ?: "")
                            .setAuthorId(liveAuthorId)
                            .setRelateId(liveRelateId)
                            .showWithParams(AppEnvLite.getContext(), param)
                    }
                    if (this.fishpondAvailable) {
                        this.isShowingOutHole = true
                    }
                    showActiveDialog(popupItem, queueData.popType, "1")
                } else {
                    val param = mapOf(
                        "slotId" to (popupItem.slotId ?: ""),
                        "uniqueId" to (popupItem.uniqueId ?: ""),
                        "popType" to (queueData.popType ?: "")
                    )
                    val handled = handleNativePop(popupItem, queueData, param)
                    if (!handled) {
                        JumpUtils.H5Dialog
                            .createWithPopType(popupItem.url, "", popupItem.slotId ?: "", popupItem.uniqueId ?: "", queueData.popType ?: "")
                            .showWithParams(AppEnvLite.getContext(), param)
                    }
                    if (this.fishpondAvailable) {
                        this.isShowingOutHole = true
                    }
                    showActiveDialog(popupItem, queueData.popType, "1")
                }
                outHoleQueue.poll()
                // Both gates move 2 seconds ahead, holding back the next out-hole item and the
                // list path alike.
                nextOutHolePopTime = System.currentTimeMillis() + 2000
                nextPopAllowedTime = System.currentTimeMillis() + 2000
                if (outHoleQueue.size > 0) {
                    checkNextPop(false)
                }
            }
        } else {
            // Any other target value is removed without a report.
            outHoleQueue.poll()
            showOutHoleDialog()
        }
    }

    /**
     * 处理原生弹窗（Native 模式）
     *
     * - voice_guide_room_new: 请求 Feed 数据后展示引导
     * - voice_guide_follow:   解析 ext 后通过 EventBus 发出
     *
     * @return true 表示此弹窗由原生逻辑处理，不要调用 JumpUtils；false 则走 H5
     */
    private fun handleNativePop(
        popupItem: DialogPopBean.PopInfo,
        dialogBean: DialogPopOutHoleBean,
        paramMap: Map<String, String>
    ): Boolean {
        // Returns true for the two native ids even if nothing ends up being shown, because of
        // missing or bad ext, an excluded page or the home check. That keeps them out of the H5
        // path.
        logger.log(popupItem.uniqueId, dialogBean.popType)

        when (popupItem.uniqueId) {
            "voice_guide_room_new" -> {
                logger.log("nativePop", dialogBean.ext)
                var userType = ""
                var tag = ""
                dialogBean.ext?.let { extStr ->
                    try {
                        val json = JSONObject(extStr)
                        // A JSON parse failure leaves both values empty, and the feed request
                        // still goes ahead.
                        userType = json.optString("user_type") ?: ""
                        tag = json.optString("tag") ?: ""
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
                val pagename = BehaviorHelper.currentPage
                StringBuilder().append("checkShowNativePop user_type = ").append(userType).append(" , tag = ").append(tag).append(" ,pagename = ").append(pagename).run {  }
                // With XpackConfig enabled, any page outside the exclusion list may request the
                // feed. Otherwise only a visible home fragment may.
                if (XpackConfig.isEnabled()) {
                    if (!nativePopExcludedPages.contains(BehaviorHelper.currentPage)) {
                        requestFeedPop(BehaviorHelper.currentPage, userType, tag)
                    }
                } else if (isHomeFragmentShowing()) {
                    requestFeedPop(BehaviorHelper.currentPage, userType, tag)
                }
                return true
            }

            "voice_guide_follow" -> {
                dialogBean.ext?.let { extStr ->
                    try {
                        // The guide bean is parsed from ext and posted on the event bus. Showing
                        // it is left to whatever subscribes.
                        val bean = JSONUtils.fromJson(ProomFollowGuideBean::class.java, extStr)
                        if (bean != null) {
                            EventBusManager.getInstance().getBus().post(bean)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                return true
            }

            else -> {
                return false
            }
        }
    }

    // ==================== 数据上报 ====================

    private fun checkSlotIdHasPoped(slotId: String): Boolean {
        // Reloads from preferences when the map is null or empty, so an empty record is read again
        // on every call.
        if (slotIdMap != null) {
            if (slotIdMap!!.size < 1) {
                loadSlotIdMap()
            }
        } else {
            loadSlotIdMap()
        }

        StringBuilder().append("checkSlotIdHasPoped: map: ").append(slotIdMap).run {  }

        if (slotIdMap?.containsKey(slotId) == true) {
            return true
        }
        return false
    }

    /** 记录并上报弹窗展示 */
    private fun showActiveDialog(popupItem: DialogPopBean.PopInfo, popType: String? = null, pop: String = "1") {
        // A null popType marks a list-path popup, and only those set the center-shown flag.
        if (popType == null) {
            mIsCenterShow.set(true)
        }
        LogManagerLite.getInstance().writeLog(logTag, "showActiveDialog: $popupItem")
        // Records a success and sends the pop report with action "1"; reportDialogAction later
        // sends "2" for the same popup.
        reportPopEvent(popupItem, "success", "", popType, popupItem.url)
        ActiveDialogNet.reportPop(popupItem.slotId ?: "", popupItem.uniqueId ?: "", popType, pop)

        // The slot is stamped with the current time and the whole map is written back. This
        // happens only if slotIdMap was loaded earlier, which the list path does through
        // checkSlotIdHasPoped.
        if (!TextUtils.isEmpty(popupItem.slotId)) {
            slotIdMap?.put(popupItem.slotId, TimeUtils.getCurrentTime())
            val json = JSONUtils.toJson(slotIdMap)
            if (json != null) {
                PreferenceManagerLite.putStringPref(getSlotIdKey(), json)
            }
        }
    }

    /** The server took a pop or close report. */
    fun onReportSuccess() {
        LogManagerLite.getInstance().writeLog(logTag, "report success")
    }

    fun loadSlotIdMap() {
        val stringPref = PreferenceManagerLite.getStringPref(getSlotIdKey())
        // A missing or unparsable preference gives an empty map.
        val map = StringUtilsLite.parseLongMap(stringPref) ?: hashMapOf()
        slotIdMap = map
        StringBuilder().append("setSlotMap, map: ").append(map).run {  }
    }

    /** 清理过期的slotId */
    @JvmStatic
    fun clearExpireSlotIds() {
        // Works on the stored preference, not on slotIdMap. The in-memory copy keeps expired
        // entries until it is reloaded, and a later showActiveDialog can write them back.
        val map = StringUtilsLite.parseLongMap(PreferenceManagerLite.getStringPref(getSlotIdKey()))
        StringBuilder().append("clearExpireSlotId, clear before map: ").append(map).run {  }

        if (map != null) {
            val iterator = map.entries.iterator()
            while (iterator.hasNext()) {
                val next = iterator.next()
                val value = next.value
                // An entry is kept while TimeUtils.isWithinDays reports it within 3 days of now.
                if (!TimeUtils.isWithinDays(value, 3)) {
                    iterator.remove()
                }
            }
        }

        val json = JSONUtils.toJson(map)
        StringBuilder().append("clearExpireSlotId, clear after map: ").append(map).run {  }
        if (json != null) {
            PreferenceManagerLite.putStringPref(getSlotIdKey(), json)
        }
    }

    // ==================== 辅助/工具方法 ====================

    private fun dialogIsValid(popBean: DialogPopBean.PopInfo?): Boolean {
        var valid = true
        if (popBean != null) {
            // Uses server-adjusted time in seconds and excludes both ends. With start 100 and end
            // 200, now=200 is invalid and now=150 is valid, and a null bean counts as valid.
            val currentTime = HttpUtilsLite.getCurrentTimeMillis() / 1000
            val startTime = popBean.startTime
            val endTime = popBean.endTime
            StringBuilder().append("currentTime:").append(currentTime).append(", startTime:").append(startTime).append(", endTime:").append(endTime).run {  }
            valid = popBean.startTime < currentTime && currentTime < popBean.endTime
        }
        return valid
    }

    /**
     * Sends a status string such as "tab_not_match" or "unterminte_process_wait", used by the
     * out-hole path and the wait case.
     */
    fun reportPopEventByType(popInfo: DialogPopBean.PopInfo, type: String, popType: String? = null, url: String? = null) {
        val appContext = AppEnvLite.getContext()
        val uniqueId = popInfo.uniqueId
        val slotId = popInfo.slotId ?: ""
        FinderEventsManager.reportPopStatus(appContext, uniqueId, slotId, type, popType, url)
    }

    /** 上报事件，通用方法 */
    fun reportPopEvent(popInfo: DialogPopBean.PopInfo, value: String, type: String, popType: String? = null, url: String? = null) {
        val appContext = AppEnvLite.getContext()
        val uniqueId = popInfo.uniqueId
        val slotId = popInfo.slotId ?: ""
        FinderEventsManager.reportPopResult(appContext, uniqueId, slotId, value, type, popType, url)
    }

    // ==================== 公开 API（供其他模块调用） ====================

    /** 更新直播相关信息 */
    fun updateLiveInfo(relateId: String, authorId: String?, isGame: Boolean, isProom: Boolean) {
        // A null authorId leaves the ids and curLiveTab unchanged.
        if (authorId == null) {
            return
        }
        StringBuilder().append("updateLiveInfo->relateId: ").append(relateId).append(", authorId: ").append(authorId).append(", isGame: ").append(isGame).append(", isProom: ").append(isProom).run {  }
        setLiveRelateId(relateId)
        setLiveAuthorId(authorId)

        // The game flag wins over the proom flag. With neither set the tab is "xiuchang", and
        // items in the live scene must list this value in their tab.
        val liveTab = if (isGame) "youxi" else if (isProom) "jiaoyou" else "xiuchang"
        curLiveTab = liveTab
        StringBuilder().append("updateLiveInfo CurLiveTab 赋值: ").append(liveTab).run {  }
    }

    /** 上报弹窗行为 */
    fun reportDialogAction(uniqueId: String, slotId: String?, popType: String?) {
        // Action "2" as opposed to the "1" sent by showActiveDialog.
        ActiveDialogNet.reportPop(slotId ?: "", uniqueId, popType, "2")
    }

    /** 上报带值的弹窗事件 */
    fun reportPopEventWithValue(uniqueId: String, value: String, slotId: String?, popType: String?, url: String?) {
        val appContext = AppEnvLite.getContext()
        FinderEventsManager.reportPopResult(appContext, uniqueId, slotId ?: "", value, null, popType, url)
    }

    /** 设置直播关联ID */
    fun setLiveRelateId(relateId: String) {
        // Each id is mirrored into AppEnvLite and kept locally for the H5 popups.
        AppEnvLite.setLiveRelateId(relateId)
        liveRelateId = relateId
    }

    /** 设置主播ID */
    fun setLiveAuthorId(authorId: String) {
        AppEnvLite.setLiveAuthorId(authorId)
        liveAuthorId = authorId
    }

    /** 设置跳外挖矿弹窗展示标记 */
    fun setShowingOutHole(showing: Boolean) {
        this.isShowingOutHole = showing
    }

    /** 标记鱼塘弹窗可用性 */
    fun setFishpondAvailable(available: Boolean) {
        this.fishpondAvailable = available
    }

    /** 设置子模式弹窗状态 */
    fun setChildModeStatus(status: Int) {
        this.childModeStatus = status
        StringBuilder().append("childModeDialogStatus 设置为 ").append(status).run {  }
        // 子模式关闭时，刷新待处理的跳外挖矿弹窗
        if (childModeStatus == 0) {
            nextPopAllowedTime = System.currentTimeMillis() + 2000
            flushPendingOutHole()
            checkNextPop(false)
        }
    }

    /** 设置连麦状态 */
    fun setLinkStatus(isLinking: Boolean) {
        this.linkStatus = isLinking
    }

    /** 防打扰状态变化回调 */
    override fun onWatcherStateChanged(dnd: Boolean) {
        // Every watcher change calls scheduleCheck, which queues or removes the 1003 retry.
        isDisturbing = dnd
        scheduleCheck()
    }

    // ==================== 辅助/工具方法（补充） ====================

    @JvmStatic
    fun registerLifecycleCallbacks() {
        // Registration only happens when the app context is an Application.
        if (AppEnvLite.getContext() is Application) {
            val context = AppEnvLite.getContext()
            (context as Application).registerActivityLifecycleCallbacks(activityLifecycleCallbacks)
        }
    }

    /** Tab 名是否可用 */
    fun isTabAvailable(availableTab: String, tab: String): Boolean {
        // Splits on commas and compares whole entries exactly, with no trimming. An empty list
        // gives a single empty entry, which matches only an empty tab.
        val tabs = availableTab.split(",")
        for (str in tabs) {
            if (TextUtils.equals(str, tab)) {
                return true
            }
        }
        return false
    }

    fun isHomeFragmentShowing(): Boolean {
        // Returns false unless the current activity is a MainActivity whose current fragment is an
        // added HomeFragment that reports it is showing.
        val weakCurrentActivity = BaseApplication.getInstance().getWeakCurrentActivity()
        val mainActivity = weakCurrentActivity as? MainActivity

        var fragment: HomeFragment? = null
        val curFragment = mainActivity?.getCurrentFragment()

        if (curFragment is HomeFragment) {
            fragment = curFragment
        }
        if (fragment == null || !fragment.isAdded) {
            return false
        }
        return fragment.isHomeShowing()
    }

    /** 设置 H5 弹窗附加参数 */
    @JvmStatic
    fun setH5PageParam(value: String) {
        this.h5PageParam = value
    }

    /** availableTab 为空时视为匹配，否则校验是否包含 tab */
    fun isTabMatched(availableTab: String?, tab: String): Boolean {
        // A null or empty tab list matches any tab.
        if (availableTab == null || availableTab.isEmpty()) {
            return true
        } else {
            return isTabAvailable(availableTab, tab)
        }
    }

    /** subTab 为空或不在 Proom 中时视为匹配，否则按连麦状态校验 */
    fun isSubTabMatched(availableSubTab: String?): Boolean {
        // Outside a proom any subTab matches. Inside one, "link,unlink" matches both states, while
        // "link" matches only while linkStatus is true.
        if (availableSubTab == null) {
            return true
        } else if (availableSubTab.isEmpty()) {
            return true
        } else {
            val subTabs = availableSubTab.split(",")

            if (!ProomStateGetter.getInstance().isInProom()) {
                return true
            } else {
                return if (linkStatus) {
                    subTabs.contains("link")
                } else {
                    subTabs.contains("unlink")
                }
            }
        }
    }

    /** 当前页面是否允许累计场景时间 */
    private fun canIncreaseScene(currentActivity: Activity): Boolean {
        val isValid = AppEnvLite.isWatchActive()
        StringBuilder().append("increaseTimeScene ：currentActivity：").append(currentActivity).append(" isWatchActive: ").append(isValid).run {  }
        // Only these activity types, or any activity while a live room is being watched, keep list
        // checking alive on resume.
        return currentActivity is ActiveDialogActivity || currentActivity is MainActivity || currentActivity is WatchesList2Activity || AppEnvLite.isWatchActive()
    }

    /** 鱼塘弹窗可用状态变化 */
    fun handlePopAvailable(isUsable: Boolean) {
        // While an out-hole popup is marked as showing, a false value is ignored so support does
        // not drop mid-display. A true value clears the showing mark and stores true.
        if (this.isShowingOutHole) {
            if (!isUsable) {
                return
            }
            setShowingOutHole(false)
        }
        setFishpondAvailable(isUsable)
    }

    private fun requestFeedPop(from: String, userType: String, newTag: String?) {
        // The tag from ext takes precedence, with the page name as fallback. One specific page
        // name is replaced by the fixed name "voice_pop_up".
        val rankName = newTag ?: from
        val finalTag = if (from == "tag_花椒台") "voice_pop_up" else rankName

        val listener = object : ModelRequestListener<NewUserLiveData> {
            override fun onFailure(e: HttpError, errno: Int, msg: String, response: NewUserLiveData?) {
                tag
                StringBuilder().append("error: ").append(e).append("   msg : ").append(msg).run {  }
            }

            override fun onAsyncResponse(response: NewUserLiveData?) {

            }

            override fun onResponse(response: NewUserLiveData?) {

                if (response != null) {
                    if (response.feeds.size > 0) {
                        // The page is checked again when the response arrives, because the user
                        // may have left home since the request was sent.
                        if (XpackConfig.isEnabled() || isHomeFragmentShowing()) {
                            logTag
                            StringBuilder().append("requestFeedPop bean:").append(response).run {  }

                            val bean = SnackBarBean()
                            val newUserWatchLiveNewBean = DialogPopOutHoleBean()
                            newUserWatchLiveNewBean.userType = userType
                            newUserWatchLiveNewBean.listener = SnackBarHelper.getInstance().newUserPopListener
                            bean.newUserWatchLiveNewBean = newUserWatchLiveNewBean
                            bean.newUserLiveData = response
                            SnackBarHelper.getInstance().bindNewUserLive(newUserWatchLiveNewBean, response)
                            EventBusManager.getInstance().getBus().post(bean)

                        }
                    }
                }
            }
        }

        // Requests up to 30 feeds from offset 0 for the chosen name, asynchronously. onResponse
        // posts the snack-bar bean only if at least one feed came back.
        val request = ModelAdapterRequest<NewUserLiveData>(
            0,
            HttpConstant.FEED.TAG_FEEDS,
            listener
        )
        request.setParser(NewUserLiveData.NewUserLiveParser());
        request.addGetParameter("num", "30");
        request.addGetParameter("name", finalTag);
        request.addGetParameter("offset", "0");
        HttpClient.executeAsync(request)
    }

    // ==================== 公开 API（补充） ====================

    /** 更新当前场景与 Tab */
    fun updateScene(sceneName: String, tabName: String) {
        // setCurrentScene runs first so that, if checking is active, rescheduling uses the new
        // scene.
        setCurrentScene(sceneName)
        curTabName = tabName
    }

    /** 清理 */
    fun clearData() {
        // Cancels first so skipped items are reported before the lists are emptied. A count of -1
        // means handlePopInfoMessage only matches messages with count -1 until processPopData
        // stores a new count.
        cancelCheck("clearData")
        mUnLiveDialogPopList.clear()
        mLiveDialogPopList.clear()
        ActiveDialogNet.livePopRequested = false
        mUnLiveDialogPopData.count = -1
        mLiveDialogPopData.count = -1
    }

    /** 是否有弹窗可显示。无弹窗返回true,有弹窗返回false */
    fun hasPendingPops(type: ActivePopType): Boolean {
        // Returns true when the scene's list is empty, the opposite of what the name suggests.
        // startCheck schedules only when it returns false.
        return when (type) {

            ActivePopType.UNLIVE_POP -> {
                mUnLiveDialogPopList.size == 0
            }

            ActivePopType.LIVE_POP -> {
                mLiveDialogPopList.size == 0
            }

        }
    }

    fun resetCheck() {
        // Drops pending list ticks and rewinds only the current scene's index. PROCESS_RESET keeps
        // each item's running timer unless it began before beginCheckTime.
        popWeakHandler.removeCallbacksAndMessages(null)
        mCurrentDialogPopData.curIndex = 0
        sendHandlerMessages(SendHandlerProcess.PROCESS_RESET)
    }

    /**
     * Synchronized with the scan in checkDialogList, so the rewind cannot interleave with it.
     */
    @Synchronized
    fun startCheck(type: ActivePopType) {
        StringBuilder().append("beginCheckActiveDialog, type: ").append(type).run {  }
        // Cancelling before switching reports and clears skipped items of the old scene's list.
        cancelCheck("beginCheckActiveDialog")
        switchPopType(type)
        mUnLiveDialogPopData.curIndex = 0
        mLiveDialogPopData.curIndex = 0
        // New timer origin for every item of the new scene, applied by the PROCESS_INIT pass.
        beginCheckTime = System.currentTimeMillis()
        if (!hasPendingPops(type)) {
            sendHandlerMessages(SendHandlerProcess.PROCESS_INIT)
        }
    }

    fun cancelCheck(from: String) {
        val isCheck = mIsCheckActiveDialog.get()
        StringBuilder().append("cancelCheckActiveDialog from : ").append(from).append(" , isCheck: ").append(isCheck).run {  }

        // A no-op unless a check round is active, so repeated cancels report nothing twice.
        if (mIsCheckActiveDialog.get()) {
            LogManagerLite.getInstance().writeLog(logTag, "cancelCheckActiveDialog, type: $mCurrentSceneType from: $from ")

            // Each item skipped in this round is reported once more with the cancel source as
            // reason and then unmarked.
            for (item12 in mCurrentDialogPopList) {
                if (item12 != null && item12.skiped) {
                    reportPopEvent(item12, "none", from, null, null)
                    item12.skiped = false
                }
            }

            mIsCheckActiveDialog.set(false)
            mIsCenterShow.set(false)
            popWeakHandler.removeCallbacksAndMessages(null)
            mUnLiveDialogPopData.curIndex = 0
            mLiveDialogPopData.curIndex = 0
            // Cleared so that live items fail the tab check until updateLiveInfo sets it again.
            // Out-hole messages are left pending.
            curLiveTab = ""

        }

    }

    fun setCurTabName(param: String?) {
        curTabName = param
    }

    fun switchPopType(type: ActivePopType) {
        // Only repoints the current list and data. Checks already scheduled keep running against
        // whichever list is current when they fire.
        when (type) {

            ActivePopType.UNLIVE_POP -> {
                mCurrentDialogPopList = mUnLiveDialogPopList
                mCurrentDialogPopData = mUnLiveDialogPopData
            }

            ActivePopType.LIVE_POP -> {
                mCurrentDialogPopList = mLiveDialogPopList
                mCurrentDialogPopData = mLiveDialogPopData
            }
        }

        mCurrentSceneType = type
    }

    /** 设置当前弹窗场景 [currentScene] */
    fun setCurrentScene(scene: String) {
        currentScene = scene
        // While checking is active, pending ticks are dropped and every item is rescheduled with
        // PROCESS_SCHEN_CHANGE.
        if (mIsCheckActiveDialog.get()) {
            popWeakHandler.removeCallbacksAndMessages(null)
            sendHandlerMessages(SendHandlerProcess.PROCESS_SCHEN_CHANGE)
        }

        StringBuilder().append("mCurScene 赋值: ").append(scene).run {  }
    }

    // ==================== 数据加载 ====================

    private fun sendHandlerMessages(process: SendHandlerProcess) {
        // Marks checking as active even when the list is empty and no message is sent.
        mIsCheckActiveDialog.set(true)

        StringBuilder().append("sendHandlerMsg: ").append(process).run {  }

        if (mCurrentDialogPopList.size > 0) {
            val listSize = mCurrentDialogPopList.size
            for (i in 0 until listSize) {
                val popItem = mCurrentDialogPopList.getOrNull(i)
                if (popItem != null) {
                    // INIT stamps every item but schedules only those whose sceneTab contains the
                    // current scene. The others get their timer restarted when the scene changes.
                    if (process == SendHandlerProcess.PROCESS_INIT) {
                        popItem.sceneBeginTime = beginCheckTime
                        if (!isTabAvailable(popItem.sceneTab ?: "", currentScene)) {
                            continue
                        }
                    } else if (process == SendHandlerProcess.PROCESS_SCHEN_CHANGE) {
                        // Items that do not belong to the new scene have their timer restarted.
                        // They are still scheduled, and checkDialogList skips them while they stay
                        // out of scene.
                        if (!isTabAvailable(popItem.sceneTab ?: "", currentScene)) {
                            popItem.sceneBeginTime = System.currentTimeMillis()
                        }
                    } else {
                        if (process == SendHandlerProcess.PROCESS_RESET) {
                            // RESET only moves timers forward, so an item updated in place keeps
                            // time counted since the latest startCheck.
                            if (popItem.sceneBeginTime < beginCheckTime) {
                                popItem.sceneBeginTime = beginCheckTime
                            }
                        }
                    }

                    // 距离展示还需等待的秒数
                    val realDelayTime = ((popItem.delaySecond - popItem.sceneDuringTime)).coerceAtLeast(0L)

                    // An item that is already due gets a 1001 message with 0 ms delay.

                    // 延迟时间
                    val delayTime = popItem.delaySecond

                    StringBuilder().append("realDelayTime: ").append(realDelayTime).append(", delayTime: ").append(delayTime).run {  }

                    // One 1001 message per item: with delaySecond 10 and sceneDuringTime 4 it
                    // fires after 6000 ms, and each firing handles at most one item.
                    popWeakHandler.sendEmptyMessageDelayed(1001, realDelayTime * 1000)
                }
            }
        }
    }

    /** 处理单条弹窗的新增、更新与删除消息 */
    @JvmStatic
    fun handlePopInfoMessage(extendsObject: JSONObject) {
        // getInt, getString and getJSONObject throw on missing keys, and the catch below then
        // drops the whole message.
        try {
            val popType = toActivePopType(extendsObject.getInt("scene"))
            val actionStr = extendsObject.getString("action")
            val action = toMessageAction(actionStr)
            val count = extendsObject.getInt("count")
            val popInfoJson = extendsObject.getJSONObject("popInfo")
            val popInfo = JSONUtils.fromJson(DialogPopBean.PopInfo::class.java, popInfoJson.toString())

            var needProcessList: CopyOnWriteArrayList<DialogPopBean.PopInfo>? = null

            when (popType) {
                ActivePopType.UNLIVE_POP -> {
                    // The server's sceneTab is replaced by a fixed list for the scene, the same
                    // value processPopData assigns.
                    popInfo.sceneTab = "guanzhu,shouye,fujin"
                    needProcessList = mUnLiveDialogPopList
                }

                ActivePopType.LIVE_POP -> {
                    popInfo.sceneTab = "zhibojian"
                    needProcessList = mLiveDialogPopList
                }

            }

            // A CopyOnWriteArrayList iterator walks a snapshot, so replacing or removing entries
            // inside the loop does not disturb it.
            val iter = needProcessList!!.iterator()

            LogManagerLite.getInstance().writeLog(logTag, "scene: $popType, action:$action, count:$count, popInfo:$popInfoJson" + ". needProcessList:$needProcessList")

            var dataUpdate = false
            var dataHasUpdated = false

            while (iter.hasNext()) {
                val element = iter.next()
                if (element.slotId == popInfo.slotId) {
                    // Only messages whose count equals the count stored for that scene change the
                    // list. Other messages are logged and ignored.
                    if (count == getPopData(popType).count) {
                        if (action is MessageAction.ACTION_UPDATE || action is MessageAction.ACTION_ADD) {
                            val index = needProcessList.indexOf(element)
                            val newItem = needProcessList[index]
                            // An existing entry with a higher priority is kept. dataHasUpdated
                            // then also blocks the append below.
                            if (newItem.priority > popInfo.priority) {
                                dataHasUpdated = true
                                continue
                            }
                            needProcessList[index] = popInfo
                        } else {
                            // 迭代器是快照，直接从列表中删除
                            needProcessList.remove(element)
                        }
                        dataUpdate = true
                    }
                }
            }

            // A new slotId is appended only for an ADD whose count matches. An ADD for a slot
            // already present replaces it above instead of adding a duplicate.
            if (!dataUpdate && !dataHasUpdated && action is MessageAction.ACTION_ADD && count == getPopData(popType).count) {
                LogManagerLite.getInstance().writeLog(logTag, "Add success. scene: $popType, count:$count, popInfo:$popInfoJson")
                needProcessList.add(popInfo)
                dataUpdate = true
            }

            if (dataUpdate) {
                if (needProcessList.size > 1) {
                    // Sorted again by delaySecond so the forward scan in checkDialogList stays in
                    // deadline order.
                    needProcessList.sortWith(Comparator { p0, p1 -> p0.delaySecond.compareTo(p1.delaySecond) })
                }
                // Changes to the scene that is not current are stored without rescheduling.
                if (popType == mCurrentSceneType) {
                    resetCheck()
                }
            }

            StringBuilder().append("change element success? ").append(dataUpdate).append(", needProcessList:").append(needProcessList).run {  }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    @Throws(JSONException::class)
    fun handlePopUpdateMessage(extendsObject: JSONObject) {
        // Full updates are ignored unless ActiveDialogNet.loading is true.
        if (!ActiveDialogNet.loading) {
            return
        }

        val popBean = JSONUtils.fromJson(DialogPopBean::class.java, extendsObject.toString())
        StringBuilder().append("366 message: data: ").append(popBean).run {  }

        val popType = toActivePopType(extendsObject.getInt("scene"))
        val batch = extendsObject.getString("batch")
        // Read before processPopData overwrites it. The comparison below only acts when popType is
        // the current scene, so this is that scene's previous batch.
        val currentBatch = mCurrentDialogPopData.batch

        processPopData(popBean, popType)

        // The same batch keeps running timers through resetCheck. A new batch restarts the round
        // through startCheck with fresh timers.
        if (popType == mCurrentSceneType) {
            if (batch == currentBatch) {
                resetCheck()
            } else {
                startCheck(popType)
            }
        }
    }

    @JvmStatic
    fun parseAndShowOutHoleDialog(data: JSONObject?) {
        // 子模式弹窗状态为 1 时先暂存，状态置 0 后再处理
        if (childModeStatus == 1) {
            pendingOutHoleJson = data
            return
        }

        if (data != null) {
            StringBuilder().append("parseAndShowOutHoleDialog = ").append(data).run {  }
            val outHoleDialogBean = JSONUtils.fromJson(DialogPopOutHoleBean::class.java, data.toString())

            if (outHoleDialogBean != null && outHoleDialogBean.popInfo != null) {
                // A target that does not fit the current streaming state is discarded before
                // queuing. showOutHoleDialog checks again, since that state can change while an
                // item waits.
                if (outHoleDialogBean.target == "author" && !AppEnvLite.isLiving()) {
                    LogManagerLite.getInstance().writeLog(logTag, "parseAndShowOutHoleDialog target=author 主播未在直播，丢弃此弹窗")
                    return
                } else if (outHoleDialogBean.target == "user" && AppEnvLite.isLiving()) {
                    LogManagerLite.getInstance().writeLog(logTag, "parseAndShowOutHoleDialog target=user 主播在直播，丢弃此弹窗")
                    return
                } else {
                    LogManagerLite.getInstance().writeLog(logTag, "parseAndShowOutHoleDialog outHoleBean: $outHoleDialogBean")
                    // Other target values are queued as well; showOutHoleDialog removes them later
                    // without a report.
                    outHoleQueue.add(outHoleDialogBean)

                    // When the gate is closed, the report goes to the current head, which may be
                    // an older item rather than the one just added.
                    if (!checkNextPop(true)) {
                        val itemOut = outHoleQueue.peek()
                        val itemPopInfo = itemOut?.popInfo
                        if (itemPopInfo != null) {
                            reportPopEventByType(itemPopInfo, "unterminte_process_wait", itemOut.popType)
                        }
                    }
                    return
                }
            }
            // Reached when parsing returns null or the bean has no popInfo. A null data argument
            // is skipped without a log.
            LogManagerLite.getInstance().writeLog(logTag, "parseAndShowOutHoleDialog 收到376消息，但是解析失败")
        }
    }

    /** 解析并保存弹窗数据 */
    @JvmStatic
    fun processPopData(popBean: DialogPopBean?, activePopType: ActivePopType) {

        // A null bean leaves both scenes untouched.
        if (popBean == null) { } else {
            val flushSecond: Int
            val batch: String
            val count: Int
            var scene: Int

            LogManagerLite.getInstance().writeLog(logTag, "processData popbean: $popBean, activePopType: $activePopType")

            when (activePopType) {
                ActivePopType.UNLIVE_POP -> {
                    flushSecond = popBean.flushSecond
                    batch = popBean.batch ?: ""
                    count = popBean.count
                    scene = popBean.scene
                    // The scene's meta fields are overwritten before the list, so count and batch
                    // match the new list for later incremental and full updates.
                    mUnLiveDialogPopData.flushSecond = flushSecond
                    mUnLiveDialogPopData.batch = batch
                    mUnLiveDialogPopData.count = count
                    mUnLiveDialogPopData.scene = scene
                    // The list is fully replaced: null entries are filtered out and each item gets
                    // the scene's fixed sceneTab.
                    mUnLiveDialogPopList.clear()
                    popBean.popInfoList?.filterNotNull()?.forEach { item ->
                        item.sceneTab = "guanzhu,shouye,fujin"
                        mUnLiveDialogPopList.add(item)
                    }
                    val sortItemList = ArrayList<DialogPopBean.PopInfo>()
                    sortItemList.addAll(mUnLiveDialogPopList)
                    if (sortItemList.size > 1) {
                        // Sorted in a plain copy and then written back. The sort is stable, so
                        // items with equal delaySecond keep the server's order.
                        sortItemList.sortWith(Comparator { o1, o2 -> o1.delaySecond.compareTo(o2.delaySecond) })
                    }
                    mUnLiveDialogPopList.clear()
                    mUnLiveDialogPopList.addAll(sortItemList)
                }

                ActivePopType.LIVE_POP -> {
                    flushSecond = popBean.flushSecond
                    batch = popBean.batch ?: ""
                    count = popBean.count
                    scene = popBean.scene
                    mLiveDialogPopData.flushSecond = flushSecond
                    mLiveDialogPopData.batch = batch
                    mLiveDialogPopData.count = count
                    mLiveDialogPopData.scene = scene
                    // Same replacement for the live scene, with each item's sceneTab set to
                    // "zhibojian" to match LIVEROOM_TAB.
                    mLiveDialogPopList.clear()
                    popBean.popInfoList?.filterNotNull()?.forEach { item ->
                        item.sceneTab = "zhibojian"
                        mLiveDialogPopList.add(item)
                    }
                    val sortItemList = ArrayList<DialogPopBean.PopInfo>()
                    sortItemList.addAll(mLiveDialogPopList)
                    if (sortItemList.size > 1) {
                        sortItemList.sortWith(Comparator { o1, o2 -> o1.delaySecond.compareTo(o2.delaySecond) })
                    }
                    mLiveDialogPopList.clear()
                    mLiveDialogPopList.addAll(sortItemList)
                }

            }

        }

    }

}
