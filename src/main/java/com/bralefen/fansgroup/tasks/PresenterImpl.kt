/*
 * Drives the fan-club task screen. setup stores the ids, tab, page and gift config, and
 * attachViewManager links the view. After that, onResume and selectTab load the task list once
 * through the get-task use case. Each user action (joining with a chosen charge item, signing in,
 * claiming a reward, applying to the group chat, sending a gift) runs one use case and sends its
 * success or failure back to the view manager. The loaded list seeds selectedChargeItem, which
 * requestRecharge reads later. The lateinit ids must be set by setup before any action runs, or
 * accessing them throws.
 */
package com.bralefen.fansgroup.tasks

import com.bralefen.fansgroup.charge.FansGroupRechargeCallback
import com.bralefen.fansgroup.charge.JoinClubParams
import com.bralefen.fansgroup.charge.JoinClubUseCase
import com.bralefen.fansgroup.charge.MessageFailure
import com.bralefen.fansgroup.charge.NotEnoughMoneyFailure
import com.bralefen.fansgroup.tasks.usecase.ChargeInfo
import com.bralefen.fansgroup.tasks.usecase.ChargeInfoItem
import com.bralefen.fansgroup.tasks.usecase.ClubSignParams
import com.bralefen.fansgroup.tasks.usecase.ClubSignUseCase
import com.bralefen.fansgroup.tasks.usecase.GetTaskParams
import com.bralefen.fansgroup.tasks.usecase.GetTaskUseCase
import com.bralefen.fansgroup.tasks.usecase.PickTaskRewardParams
import com.bralefen.fansgroup.tasks.usecase.PickTaskRewardUseCase
import com.bralefen.fansgroup.tasks.usecase.SendFansGroupGiftParams
import com.bralefen.fansgroup.tasks.usecase.SendFansGroupGiftUseCase
import com.bralefen.fansgroup.tasks.usecase.Task
import com.bralefen.fansgroup.tasks.usecase.TaskGiftItem
import com.bralefen.imchat.group.ApplyGroupChatParams
import com.bralefen.imchat.group.ApplyGroupChatUseCase
import com.bralefen.user.UserUtilsLite
import com.bralefen.wallet.MyWalletCache
import com.qihoo.qchat.utils.CommonUtils

class PresenterImpl(private val getTaskUseCase: GetTaskUseCase, private val joinClubUseCase: JoinClubUseCase, private val signUseCase: ClubSignUseCase, private val pickRewardUseCase: PickTaskRewardUseCase, private val applyGroupChatUseCase: ApplyGroupChatUseCase, private val sendFansGroupGiftUseCase: SendFansGroupGiftUseCase) : Contract.Presenter {


    lateinit var anchorId: String

    lateinit var clubId: String

    lateinit var uid: String

    lateinit var viewManager: Contract.ViewManager

    /**
     * Set only after a successful load. While false, every onResume, and every selectTab to a tab
     * other than 1, tries the fetch again; a failed load leaves it false.
     */
    var taskListLoaded = false

    private var page = 1

    private var tab = 0

    private var rechargeCallback: FansGroupRechargeCallback? = null

    private var taskCompleteCallback: TaskCompleteCallback? = null

    private var giftConfig: FansGroupTasksFragment.GiftConfig? = null

    var selectedChargeItem: ChargeInfoItem? = null

    /**
     * Passed into every gift send and replaced only by a higher returned score, so it never goes
     * down.
     */
    var lastScore: Long = 0L

    override fun setup(anchorId: String, clubId: String, tab: Int, page: Int, uid: String, giftConfig: FansGroupTasksFragment.GiftConfig?) {
        this.anchorId = anchorId
        this.clubId = clubId
        this.tab = tab
        this.page = page
        this.uid = uid
        this.giftConfig = giftConfig
    }

    override fun attachViewManager(viewManager: Contract.ViewManager) {
        this.viewManager = viewManager
        viewManager.setPresenter(this)
    }

    private fun hasGiftConfig(): Boolean = giftConfig != null

    private fun refreshPage() {
        if (taskListLoaded.not()) {
            // Skipped once the list has loaded, so later resumes and tab switches do not fetch
            // again.
            getTaskUseCase.run(GetTaskParams(anchorId, clubId, UserUtilsLite.getUserId(), tab, page, hasGiftConfig())) {
                it.fold({
                    viewManager.showLoadFailure()
                }) {
                    taskListLoaded = true
                    // Takes the first ChargeInfo not marked as failed. Its item at selectedIndex
                    // becomes the default for requestRecharge; for example, selectedIndex 2 picks
                    // the third item.
                    val chargeInfo = it.find { it is ChargeInfo && (it.isFailure.not()) }
                    // The is-check smart-casts the result of find, which has the list's element
                    // type.
                    if (null != chargeInfo && chargeInfo is ChargeInfo) {
                        selectedChargeItem = chargeInfo.itemList[chargeInfo.selectedIndex]
                    }
                    viewManager.updateList(it, true, false)
                }
            }
        }
    }

    override fun onResume() {
        refreshPage()
        // Tab 1 hides the bottom view; every other tab shows it.
        if (tab != 1) viewManager.showBottomView() else viewManager.hideBottomView()
    }

    override fun selectTab(position: Int) {
        // Position 1 never triggers a load, which matches onResume hiding the bottom view on that
        // tab.
        if (position != 1) {
            refreshPage()
        }
    }

    override fun onDestroy() {
        // Only the recharge callback is dropped; the task-complete callback stays set.
        rechargeCallback = null
    }

    override fun setRechargeCallback(rechargeCallback: FansGroupRechargeCallback) {
        this.rechargeCallback = rechargeCallback
    }

    override fun setTaskCompleteCallback(taskCompleteCallback: TaskCompleteCallback) {
        this.taskCompleteCallback = taskCompleteCallback
    }


    override fun applyGroupChat() {
        // A new trace id is generated for each apply request.
        val traceId = CommonUtils.genTraceId()
        applyGroupChatUseCase.run(ApplyGroupChatParams(anchorId, traceId)) {
            it.fold({
                viewManager.showJoinFailure()
            }) {
                viewManager.onApplyGroupChatSuccess()
            }
        }
    }


    override fun selectChargeItem(chargeInfoItem: ChargeInfoItem) {
        selectedChargeItem = chargeInfoItem
    }

    override fun requestRecharge() {
        if (UserUtilsLite.isLogin()) {
            viewManager.showLoading()
            // With no charge item selected, the loading view shown just above is hidden and the
            // method returns without a request.
            with(selectedChargeItem ?: run { viewManager.hideLoading(); return }) {
                // duration is read from the selected charge item through the with receiver.
                joinClubUseCase.run(JoinClubParams(anchorId, clubId, duration)) { either ->
                    either.fold({
                        when (it) {
                            is NotEnoughMoneyFailure -> {
                                viewManager.showNoEnoughDialog()
                            }
                            is MessageFailure -> {
                                viewManager.showMessage(it.message)
                            }
                            else -> {
                                viewManager.showFailure(it)
                            }
                        }
                        // On failure, the view first shows something chosen by failure type, then
                        // the recharge callback is told, and only then is loading hidden.
                        rechargeCallback?.onRechargeFailed(it)
                        viewManager.hideLoading()
                    }) {
                        // Reloads the wallet cache before the toast and the success callback.
                        MyWalletCache.getInstance().refresh()
                        viewManager.showToastMessage(it.deduct_toast)
                        viewManager.hideLoading()
                        rechargeCallback?.onRechargeSuccess(it)
                    }
                }
            }
        } else {
            // A logged-out user gets the login prompt, and no loading view is shown.
            viewManager.showLogin()
        }
    }

    override fun clubSign(task: Task) {
        viewManager.showLoading()
        signUseCase.run(ClubSignParams(anchorId, clubId)) {
            with(viewManager) {
                it.fold({
                    hideLoading()
                    // A MessageFailure's text goes to showInfo and any other failure goes to
                    // showFailure; pickTaskReward uses showNotice for the same case.
                    if (it is MessageFailure) {
                        showInfo(it.message)
                    } else {
                        showFailure(it)
                    }
                }) {
                    hideLoading()
                    // The task-complete callback gets true before the sign result is shown.
                    taskCompleteCallback?.onCompleted(true)
                    showSignResult(it)
                }
            }
        }
    }

    override fun pickTaskReward(task: Task) {
        viewManager.showLoading()
        pickRewardUseCase.run(PickTaskRewardParams(anchorId, clubId, task.id, uid)) {
            with(viewManager) {
                it.fold({
                    hideLoading()
                    if (it is MessageFailure) {
                        showNotice(it.message)
                    } else {
                        showFailure(it)
                    }
                }) {
                    hideLoading()
                    // As with signing in, completion is reported before the reward result is
                    // shown.
                    taskCompleteCallback?.onCompleted(true)
                    showRewardResult(it, task)
                }
            }

        }
    }

    override fun sendGift(gift: TaskGiftItem) {
        // With no gift config, sendGift does nothing, and nothing is reported to the view.
        giftConfig?.also { giftConfig ->
            sendFansGroupGiftUseCase.run(SendFansGroupGiftParams(lastScore, gift.giftId, gift.count, gift.price, giftConfig)) {
                it.fold({
                    viewManager.showSendError(it)
                }) {
                    // Example: with lastScore 120, a returned 150 is stored and shown, but a
                    // returned 120 is not; onGiftSent fires in both cases.
                    if (it.score > lastScore) {
                        lastScore = it.score
                        viewManager.showGiftResult(it)
                    }
                    viewManager.onGiftSent(gift.giftName)
                }
            }
        }
    }
}
