/*
 * Drives the list of the user's own fans groups. initView hooks a RecyclerListViewWrapper up to an
 * adapter, to the title and item listeners, and to a data loader that passes refresh and load-more
 * requests to the presenter. Quit, single delete and delete-all-expired each show a progress
 * overlay and call the presenter. The presenter answers through the on…Success and on…Failure
 * methods, which hide the overlay, change the list and show a toast. setPresenter must run before
 * any refresh or click, and toasts and dialogs need initView to have run first, because the
 * Context is taken from the list wrapper.
 */
package com.bralefen.fansgroup.mine

import android.content.Context
import android.graphics.Color
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.bralefen.dialog.CustomDialogNew
import com.bralefen.fansgroup.R
import com.bralefen.fansgroup.mine.usecase.DeleteResult
import com.bralefen.fansgroup.mine.usecase.DeleteSingleExpireGroupUseCase
import com.bralefen.fansgroup.mine.usecase.QuitFansGroupResult
import com.bralefen.kotlin.Failure
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.thread.ThreadUtils
import com.bralefen.utils.ToastUtils

class FansGroupOfMineViewManager : FansGroupOfMineContract.ViewManager {

    /**
     * Null until initView runs; getContext and every list update go through it, so those calls do
     * nothing before then.
     */
    private var listWrapper: RecyclerListViewWrapper<List<FansGroupOfMineListItem>, List<FansGroupOfMineListItem>>? =
        null
    /**
     * getPresenter reads this field, so any click or refresh before setPresenter throws an
     * UninitializedPropertyAccessException.
     */
    private lateinit var presenter: FansGroupOfMineContract.Presenter
    private var adapter: FansGroupOfMineListAdapter? = null
    private var progressView: View? = null

    override fun getLayoutId(): Int {
        return R.layout.fans_group_of_mine
    }

    override fun initView(
        containerView: View,
        listener: GroupMoneyViewHolder.GroupMoneyViewListener?
    ) {
        this.listWrapper =
            containerView.findViewById<RecyclerListViewWrapper<List<FansGroupOfMineListItem>, List<FansGroupOfMineListItem>>>(
                R.id.recycler_list_wrapper
            ).apply {
                // The empty and loading views are given a white background, and the loading state
                // is switched on before setup.
                setListPadding(context.resources.getDimensionPixelOffset(R.dimen.fans_group_list_padding))
                initEmptyView()
                getEmptyView().setBackgroundColor(Color.WHITE)
                showLoading()
                getLoadingView().setBackgroundColor(Color.WHITE)
                // Kept in a field so that delete results can change the title's expanded state and
                // updateItems can swap the rows.
                this@FansGroupOfMineViewManager.adapter = FansGroupOfMineListAdapter(
                    listener,
                    titleListener,
                    itemListener,
                    this,
                    context
                )
                val layoutManager = LinearLayoutManager(context)
                setup(layoutManager, this@FansGroupOfMineViewManager.adapter, dataLoader, null)

            }
        // Overlay shown while a request is running; it swallows touches
        progressView = containerView.findViewById<View>(R.id.loading_view).apply {
            isClickable = true
        }
    }

    /**
     * showFailure only forwards to showFailureMessage, so a quit failure gets the same toast rules
     * as a delete-all failure.
     */
    override fun onQuitGroupFailure(item: GroupItem, failure: Failure) {
        hideProgress()
        getContext()?.apply {
            showFailure(failure, this)
        }
    }

    /**
     * A click on the title only opens a confirmation dialog; no request is sent until OK is
     * pressed in that dialog.
     */
    private val titleListener: GroupItemTitleViewHolder.Listener =
        object : GroupItemTitleViewHolder.Listener {
            override fun onTitleClicked() {
                getContext()?.apply {
                    DeleteAllExpireFansGroupDialog(this).show()
                }
            }

        }

    private val itemListener = object : GroupItemHolder.Listener {
        // Despite the name, this calls quitGroup; the overlay stays visible until
        // onQuitGroupSuccess or onQuitGroupFailure hides it.
        override fun onItemEdit(item: GroupItem) {
            showProgress()
            getPresenter().quitGroup(item)
        }

        override fun onItemDelete(item: GroupItem) {
            showProgress()
            getPresenter().deleteGroup(item)
        }

    }

    override fun setPresenter(presenter: FansGroupOfMineContract.Presenter) {
        this.presenter = presenter
    }

    fun getPresenter(): FansGroupOfMineContract.Presenter {
        return presenter
    }

    private val dataLoader: RecyclerListViewWrapper.RefreshListener<List<FansGroupOfMineListItem>, List<FansGroupOfMineListItem>> =
        object : RecyclerListViewWrapper.RefreshListener<List<FansGroupOfMineListItem>, List<FansGroupOfMineListItem>> {
            override fun onRefresh(
                callback: RecyclerListViewWrapper.RefreshCallback<List<FansGroupOfMineListItem>, List<FansGroupOfMineListItem>>?,
                useCache: Boolean
            ) {
                getPresenter().refreshGroups {
                    // The left branch is the failure: it reports null data, success false and no
                    // more pages; the right branch passes on the data and its more flag.
                    it.fold({
                        callback?.onRefreshResult(null, false, false)
                    }, {
                        callback?.onRefreshResult(it.data, true, it.more)
                    })
                }
            }

            override fun onLoadMore(callback: RecyclerListViewWrapper.RefreshCallback<List<FansGroupOfMineListItem>, List<FansGroupOfMineListItem>>?) {
                getPresenter().loadMoreGroups {
                    // Load-more maps its results the same way as refresh, but into
                    // onLoadMoreResult.
                    it.fold({
                        callback?.onLoadMoreResult(null, false, false)
                    }, {
                        callback?.onLoadMoreResult(it.data, true, it.more)
                    })
                }
            }

        }

    override fun showRefreshResult(list: List<FansGroupOfMineListItem>?, success: Boolean, hasMore: Boolean) {
        // The result is handed to the list after a one second delay
        ThreadUtils.postDelayed(
            Runnable {
                // getListWrapper is read when the runnable runs, one second after the post.
                getListWrapper()?.refreshComplete(list, success, hasMore)
            },
            1000
        )

    }

    fun getListWrapper(): RecyclerListViewWrapper<List<FansGroupOfMineListItem>, List<FansGroupOfMineListItem>>? {
        return listWrapper
    }

    override fun onDeleteAllExpireFailure(failure: Failure) {
        hideProgress()
        getContext()?.apply {
            showFailureMessage(failure, this)
        }
    }


    fun getContext(): Context? {
        return listWrapper?.context
    }

    override fun onQuitGroupSuccess(item: GroupItem, result: QuitFansGroupResult) {
        hideProgress()
        // Only the quitted row is removed from the list; nothing is reloaded.
        this.listWrapper?.removeItem(item)
        ToastUtils.showToast(getContext(), result.toast, false)
    }

    override fun onDeleteGroupFailure(item: GroupItem, failure: Failure) {
        hideProgress()
        getContext()?.apply {
            // Picks the message the same way as showFailureMessage, but in its own code: server
            // text for MsgFailure, the generic request-failed string for anything else.
            when (failure) {
                is Failure.MsgFailure -> {
                    ToastUtils.showToast(this, failure.msg, false)
                }
                else -> {
                    ToastUtils.showToast(this, this.resources.getString(R.string.fans_group_request_failed), false)
                }
            }
        }
    }

    private fun hideProgress() {
        progressView?.visibility = View.GONE
    }

    private fun showProgress() {
        progressView?.visibility = View.VISIBLE
    }

    override fun onDeleteGroupSuccess(item: GroupItem, result: DeleteSingleExpireGroupUseCase.Result) {
        hideProgress()
        this.listWrapper?.removeItem(item)
        // After one row is deleted, the title's expanded state follows whether any other expired
        // groups are left.
        adapter?.setTitleExpanded(result.hasOtherExpire)
        getContext()?.apply {
            ToastUtils.showToast(this, result.toast, false)
        }

    }

    override fun onDeleteAllExpireSuccess(result: DeleteResult) {
        hideProgress()
        getContext()?.apply {
            ToastUtils.showToast(this, result.toast, false)
        }
        // Several rows may have gone, so the whole list is reloaded with reset set to true instead
        // of removing rows one by one.
        this.reloadList(true)
    }

    override fun updateItems(fansGroupList: List<FansGroupOfMineListItem>) {
        hideProgress()
        // Swaps the rows straight in the adapter and leaves the wrapper's refresh state alone; it
        // also hides the overlay.
        adapter?.replaceItems(fansGroupList)
    }

    fun reloadList(reset: Boolean) {
        listWrapper?.apply {
            // With reset set, the loading view is shown before refresh; with it unset, the rows
            // stay visible while the refresh runs.
            if (reset)
                showLoading()
            refresh()
        }

    }

    /**
     * An inner class so the OK handler can reach showProgress and getPresenter; Trigger and cancel
     * do nothing, so no overlay appears.
     */
    inner class DeleteAllExpireFansGroupDialog(context: Context) : CustomDialogNew(context) {
        init {
            setDismissListener(object : CustomDialogNew.DismissListener() {
                override fun Trigger(data: Any?) {

                }

                override fun onCLickOk() {
                    showProgress()
                    getPresenter().deleteAllExpireGroups()
                }

                override fun onClickCancel() {

                }
            })
            setContent(context.resources.getString(R.string.fans_group_delete_all_expired_confirm))
        }
    }
}

fun showFailure(failure: Failure, context: Context) {
    showFailureMessage(failure, context)
}

fun showFailureMessage(failure: Failure, context: Context) {
    // A MsgFailure carries its own text; every other failure falls back to the generic
    // request-failed string.
    val msg: String = if (failure is Failure.MsgFailure) {
        failure.msg
    } else {
        context.resources.getString(R.string.fans_group_request_failed)
    }
    ToastUtils.showToast(context, msg, false)
}
