package com.bralefen.fansgroup.tasks

import android.content.Context
import android.view.View
import com.bralefen.fansgroup.charge.FansGroupRechargeCallback
import com.bralefen.fansgroup.tasks.usecase.ChargeInfoItem
import com.bralefen.fansgroup.tasks.usecase.ClubSignResult
import com.bralefen.fansgroup.tasks.usecase.PickTaskRewardResult
import com.bralefen.fansgroup.tasks.usecase.SendFansGroupGiftResult
import com.bralefen.fansgroup.tasks.usecase.Task
import com.bralefen.fansgroup.tasks.usecase.TaskGiftItem
import com.bralefen.fansgroup.tasks.usecase.TaskListItem
import com.bralefen.kotlin.Failure

/** The group's task list: what [FansGroupTasksFragment] and its view ask of the presenter, and what the presenter shows. */
interface Contract {

    interface Presenter {
        /** joinedStatus 1 is a member; level is the member's group level. */
        fun setup(anchorId: String, clubId: String, joinedStatus: Int, level: Int, uid: String, giftConfig: FansGroupTasksFragment.GiftConfig?)

        fun attachViewManager(viewManager: ViewManager)

        fun selectTab(position: Int)

        fun onResume()

        fun onDestroy()

        fun setRechargeCallback(rechargeCallback: FansGroupRechargeCallback)

        fun setTaskCompleteCallback(taskCompleteCallback: TaskCompleteCallback)

        fun applyGroupChat()

        fun selectChargeItem(chargeInfoItem: ChargeInfoItem)

        fun requestRecharge()

        fun clubSign(task: Task)

        fun pickTaskReward(task: Task)

        fun sendGift(gift: TaskGiftItem)
    }

    interface ViewManager {
        fun setPresenter(presenter: Presenter)

        fun getLayoutId(): Int

        fun initView(view: View)

        fun onAttach(context: Context?)

        fun onDestroy()

        fun setState(isPrivateGroup: Boolean, isAutoApprove: Boolean, mode: Int, chatType: Int)

        fun updateList(list: List<TaskListItem>?, isFirstPage: Boolean, hasMorePage: Boolean)

        fun showLoadFailure()

        fun showBottomView()

        fun hideBottomView()

        fun showLoading()

        fun hideLoading()

        fun showLogin()

        fun showFailure(failure: Failure)

        fun showMessage(msg: String)

        fun showInfo(msg: String)

        fun showNotice(msg: String)

        fun showToastMessage(msg: String)

        fun showNoEnoughDialog()

        fun openChargePage()

        fun showJoinFailure()

        fun onApplyGroupChatSuccess()

        fun showSignResult(clubSignResult: ClubSignResult)

        fun showRewardResult(result: PickTaskRewardResult, task: Task)

        fun showSendError(failure: Failure)

        fun showGiftResult(result: SendFansGroupGiftResult)

        fun onGiftSent(giftName: String)

        fun updateGiftCount(taskId: Long)

        fun setShowFrozenTask(show: Boolean)
    }
}
