/*
 * Runs the view side of the fans-group task screen. It sets up a recycler list wrapper, passes
 * taps from the task adapter to the presenter, and turns presenter results into list updates,
 * toasts and dialogs. Call setPresenter before any adapter callback can fire. initView must run
 * before updateList, showLoading or hideLoading, because listWrapper is lateinit. The context is
 * kept from onAttach until onDestroy clears it, so calls that check it do nothing after that.
 * setState and setClubId store club flags that are read later, when a group chat item is tapped.
 */
package com.bralefen.fansgroup.tasks

import android.app.Dialog
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.bralefen.fansgroup.R
import com.bralefen.fansgroup.charge.ChargeInterface
import com.bralefen.fansgroup.charge.NoEnoughDialog
import com.bralefen.fansgroup.charge.NotEnoughMoneyFailure
import com.bralefen.fansgroup.tasks.usecase.ChargeInfo
import com.bralefen.fansgroup.tasks.usecase.ChargeInfoItem
import com.bralefen.fansgroup.tasks.usecase.ClubSignResult
import com.bralefen.fansgroup.tasks.usecase.GroupChat
import com.bralefen.fansgroup.tasks.usecase.PickTaskRewardResult
import com.bralefen.fansgroup.tasks.usecase.SendFansGroupGiftResult
import com.bralefen.fansgroup.tasks.usecase.Task
import com.bralefen.fansgroup.tasks.usecase.TaskGiftItem
import com.bralefen.fansgroup.tasks.usecase.TaskListItem
import com.bralefen.kotlin.Failure
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.main.feed.RefreshManager
import com.bralefen.main.feed.RefreshRequest
import com.bralefen.network.HttpUtilsLite
import com.bralefen.utils.ActivityJumpUtils
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.JobWorker
import com.bralefen.utils.StringUtilsLite
import com.bralefen.utils.ToastUtils

/**
 * Everything it touches outside itself goes through the presenter or the four constructor
 * collaborators; it holds no list data of its own.
 */
class ViewManagerImpl(
    private val chargeInterface: ChargeInterface,
    private val groupChatInterface: GroupChatInterface,
    private val requestShowNoEnoughDialog: RequestShowNoEnoughDialog,
    private var requestUpdateScore: RequestUpdateMyClubMemberScore?
) : Contract.ViewManager {

    private lateinit var listWrapper: RecyclerListViewWrapper<List<TaskListItem>, List<TaskListItem>>

    private var clubId: String? = null
    /**
     * Read only once, when initView builds the adapter. A later setState changes this field but
     * not the adapter that already exists.
     */
    private var mode = 1
    private var isPrivateGroup = false
    private var isAutoApprove = false
    /**
     * For a chat the user has already joined, 1 opens the chat directly and 2 shows the group chat
     * dialog. Any other value does nothing.
     */
    private var chatType = 1

    /**
     * At most one group chat dialog is held. A showing one is dismissed before a new one is
     * opened.
     */
    private var dialog: Dialog? = null
    private var adapter: TaskAdapter? = null
    private var bottomView: View? = null
    private lateinit var presenter: Contract.Presenter
    /**
     * Set by onAttach and cleared by onDestroy. initView uses the view's own context instead.
     */
    private var context: Context? = null
    /**
     * Kept so that setShowFrozenTask can switch frozen drawing and onDestroy can recycle its
     * bitmap.
     */
    private var decoration: ItemDecoration? = null

    override fun setPresenter(presenter: Contract.Presenter) {
        this.presenter = presenter
    }

    override fun getLayoutId(): Int {
        return R.layout.fans_group_tasks
    }

    override fun initView(view: View) {
        listWrapper = view.findViewById(R.id.recycler_list_view_wrapper)
        val listView = listWrapper.getRecyclerView()
        val context = view.context

        listWrapper.prepareLoading()
        listWrapper.setTopOffset(context.resources.getDimensionPixelOffset(R.dimen.list_offset))
        listView.setBackgroundColor(Color.WHITE)

        val layoutManager = LinearLayoutManager(context)
        // listener and dataLoader are declared below, but their initializers run during
        // construction, so both are ready by the time initView is called.
        adapter = TaskAdapter(listener, listWrapper, context, mode)
        val resources = context.resources
        val lineColor = resources.getColor(R.color.line_color)
        val itemBackColor = resources.getColor(R.color.item_background)
        val itemHeight = resources.getDimensionPixelOffset(R.dimen.item_height)
        decoration = ItemDecoration(
            false, lineColor, itemBackColor, 2, null, itemHeight
        )
        listWrapper.setup(layoutManager, adapter, dataLoader, decoration)
        val bottomView = view.findViewById<View>(R.id.bottom_view)
        // A clickable view consumes touches, so taps on the bottom bar do not fall through to the
        // list underneath.
        bottomView.isClickable = true
        this.bottomView = bottomView
    }

    private val listener = object : TaskAdapter.Listener {
        override fun onTaskClick(task: Task, view: View) {
            // A completed task claims its reward; an unfinished one triggers a sign-in.
            if (task.isCompleted) {
                presenter.pickTaskReward(task)
            } else {
                presenter.clubSign(task)
            }
        }

        override fun onGiftClick(view: View, gift: TaskGiftItem) {
            val activity = view.context
            // When offline, the user gets a toast and no send request reaches the presenter.
            if (!HttpUtilsLite.isNetworkConnected(activity)) {
                ToastUtils.showToast(activity, R.string.network_unavailable)
                return
            }
            presenter.sendGift(gift)
        }

        override fun onPriceItemSelected(chargeInfoItem: ChargeInfoItem) {
            presenter.selectChargeItem(chargeInfoItem)
        }

        override fun onOpenCharge(context: Context, chargeInfo: ChargeInfo) {
            // Charge info that failed to load ignores the tap, so no recharge is requested.
            if (chargeInfo.isFailure) {
                return
            }
            presenter.requestRecharge()
        }

        override fun onGroupChatSelected(groupChat: GroupChat) {
            // Any showing dialog is dismissed first. Exceptions from dismiss are caught so that
            // the reference is still cleared. A new dialog opens only when the attached context is
            // a FragmentActivity.
            fun showGroupChatDialog() {
                val width = DisplayUtils.getScreenWidth()
                val dialog = dialog
                if (dialog != null && dialog.isShowing) {
                    try {
                        dialog.dismiss()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    this@ViewManagerImpl.dialog = null
                }
                when (val context = context) {
                    is FragmentActivity -> {
                        this@ViewManagerImpl.dialog = groupChatInterface.openGroupChatDialog(
                            activity = context,
                            from = 4,
                            fragmentManager = null,
                            publicity = 1,
                            groupTag = null,
                            clubId = clubId,
                            private = isPrivateGroup,
                            autoApprove = isAutoApprove,
                            chatType = 1,
                            chatId = groupChat.chatId,
                            dialogWidth = width
                        )
                    }
                }
            }

            fun enterGroupChat() {
                // Does nothing once detached, because context is then null.
                val context = context ?: return
                groupChatInterface.openGroupChat(context, groupChat.chatId)
            }

            // state 1: already in the group chat, 2: not joined yet
            when (groupChat.state) {
                1 -> {
                    when (chatType) {
                        1 -> {
                            enterGroupChat()
                        }
                        2 -> {
                            showGroupChatDialog()
                        }
                    }
                }
                2 -> {
                    presenter.applyGroupChat()
                }
            }
        }
    }

    private val dataLoader = object : RecyclerListViewWrapper.RefreshListener<List<TaskListItem>, List<TaskListItem>> {
        override fun getRequestType(pageIndex: Int, refreshType: Int, entity: RefreshManager.RefreshData<List<TaskListItem>, List<TaskListItem>>?): String {
            // The request type is the loader's class name, the same for every page and refresh
            // type.
            return this.javaClass.name
        }

        // Refresh events are not acted on here. List content arrives only when the presenter calls
        // updateList.
        override fun onRefresh(pageIndex: Int, refreshType: Int, refreshForResum: RefreshRequest?) {
        }
    }

    override fun showLoadFailure() {
        context?.resources?.getString(R.string.load_failed)?.let { showToast(it) }
        // The group chat part of the list is refreshed even when loading fails.
        adapter?.notifyGroupChatChanged()
    }

    override fun hideBottomView() {
        bottomView?.visibility = View.GONE
    }

    override fun showBottomView() {
        bottomView?.visibility = View.VISIBLE
    }

    override fun updateList(list: List<TaskListItem>?, isFirstPage: Boolean, hasMorePage: Boolean) {
        // The first page replaces the list through refreshComplete; later pages are appended
        // through loadMoreComplete.
        if (isFirstPage) listWrapper.refreshComplete(list, true, hasMorePage)
        else listWrapper.loadMoreComplete(list, true, hasMorePage)
    }

    override fun showSendError(failure: Failure) {
        // Not enough money goes to the injected dialog request, a message failure shows the
        // server's text, and every other failure shows a fixed generic toast.
        when (failure) {
            is NotEnoughMoneyFailure -> {
                context?.also {
                    requestShowNoEnoughDialog.showNoEnoughDialog(it, 0)
                }
            }
            is Failure.MsgFailure -> {
                context?.also {
                    ToastUtils.showToast(it, failure.msg, false)
                }
            }
            else -> {
                ToastUtils.showToast(context, "发送失败，请稍后重试", false)
            }
        }
    }

    override fun showSignResult(clubSignResult: ClubSignResult) {
        if (clubSignResult.success) {
            adapter?.notifyTaskUpdated()
        } else {
            showToast("打卡失败请稍后重试")
        }
    }

    override fun showJoinFailure() {
        showToast("申请加入失败，请稍后重试")
    }

    override fun onAttach(context: Context?) {
        this.context = context
    }

    override fun onDestroy() {
        context = null
        // Once these are cleared, toasts, dialogs and score updates that check for null stop after
        // destroy.
        requestUpdateScore = null

        decoration?.recycleBitmap()
    }

    override fun showRewardResult(result: PickTaskRewardResult, task: Task) {
        if (result.isSuccess) {
            // On success only the given task is refreshed in the adapter; on failure a fixed toast
            // is shown.
            adapter?.notifyTaskChanged(task)
        } else {
            showToast("领取任务奖励失败，请稍后重试")
        }
    }

    override fun showInfo(msg: String) {
        showToast(msg)
    }

    override fun showMessage(msg: String) {
        showToast(msg)
    }

    /**
     * The failure's details are ignored and the same generic text is always shown.
     */
    override fun showFailure(failure: Failure) {
        val msg = StringUtilsLite.getString(R.string.request_failed)
        showToast(msg)
    }

    override fun showNotice(msg: String) {
        showToast(msg)
    }

    override fun showGiftResult(result: SendFansGroupGiftResult) {
        // The member info goes to the score callback only while it is still set, which is until
        // onDestroy.
        result.memberInfo?.also {
            requestUpdateScore?.updateMyClubMemberScore(it)
        }
        adapter?.also { adapter ->
            if (result.balance > 0) {
                adapter.notifyBalanceChanged(result.balance)
            }
            if (result.contribution > 0) {
                adapter.notifyContributionChanged(result.contribution)
            }
        }
        ToastUtils.showToast(context, result.message, false)
    }

    override fun updateGiftCount(taskId: Long) {
        adapter?.notifyTaskUpdatedById(taskId)
    }

    override fun showNoEnoughDialog() {
        context?.also {
            NoEnoughDialog(it).apply {
                setChargeInterface(chargeInterface)
            }.also {
                it.show()
            }
        }
    }

    override fun openChargePage() {
        context?.also {
            chargeInterface.charge(it)
        }
    }

    override fun showToastMessage(msg: String) {
        ToastUtils.showToast(context, msg)
    }

    override fun setShowFrozenTask(show: Boolean) {
        // drawFrozen is set even when the view is detached, but the bitmap is decoded only if a
        // context is available.
        val decoration = decoration ?: return
        decoration.drawFrozen = show
        val resources = context?.resources ?: return
        // Decoding runs on an IO worker, and only when showing with no bitmap loaded yet. Hiding
        // keeps any loaded bitmap for later reuse.
        if (show && decoration.bitmap == null) {
            JobWorker.submit_IO {
                val bitmap = BitmapFactory.decodeResource(resources, R.drawable.frozen_task)
                decoration.bitmap = bitmap
            }
        }
    }

    /**
     * These values are read when a group chat is selected; mode is the exception (see the mode
     * field).
     */
    override fun setState(isPrivateGroup: Boolean, isAutoApprove: Boolean, mode: Int, chatType: Int) {
        this.isPrivateGroup = isPrivateGroup
        this.isAutoApprove = isAutoApprove
        this.mode = mode
        this.chatType = chatType
    }

    fun setClubId(clubId: String?) {
        this.clubId = clubId
    }

    override fun showLoading() {
        listWrapper.showLoading()
    }

    override fun hideLoading() {
        // Hides the wrapper's loading view directly instead of calling a wrapper method.
        listWrapper.getLoadingView().visibility = View.GONE
    }

    override fun showLogin() {
        context?.also { ActivityJumpUtils.jumpLoginActivity(it) }
    }

    override fun onApplyGroupChatSuccess() {
        adapter?.notifyGroupChatChanged()
    }

    override fun onGiftSent(giftName: String) {
        // The gift name is inserted into the localized sent message.
        showToast(StringUtilsLite.getString(R.string.fans_task_gift_sent, giftName))
    }

    private fun showToast(s: String) {
        ToastUtils.showToast(context, s)
    }

}
