/*
 * Drives the fans-group target screen. It keeps the anchor id, the loaded tasks and the listeners,
 * loads target data through the use case, and switches the view between loading, content, empty
 * and error states. attachView, setFansGroupFragment and setAnchorId must run before openMission,
 * onResume or refreshData, because those read lateinit fields and anchorId with !!. openMission
 * first calls the use case's openMissionTask and, on success, reloads the tasks through
 * refreshData. Showing the target is left to the injected listener, and pages open through
 * H5Inner.
 */
package com.bralefen.fansgroup.target

import android.content.Context
import android.text.TextUtils
import com.bralefen.fansgroup.R
import com.bralefen.fansgroup.base.FansGroupFragmentInterface
import com.bralefen.fansgroup.bean.targetbean.TargetTaskBean
import com.bralefen.h5.H5UrlConstants
import com.bralefen.utils.JumpUtils.H5Inner
import com.bralefen.utils.StringUtilsLite
import com.bralefen.utils.ToastUtils

class FansGroupOfTargetPresenter(private val TargetListener: InjectHelper.AllTargetInterface,
                                 private val getFansGroupOfTargetUseCase: GetFansGroupOfTargetUseCase)
    : FansGroupOfTargetContract.Presenter {

    lateinit var viewManager: FansGroupOfTargetContract.ViewManager
    lateinit var fansGroupFragmentListener: FansGroupFragmentInterface
    var anchorId: String? = null
        private set
    private var groupFragmentTargetListener: FansGroupOfTargetContract.GroupFragmentTargetListener? = null
    /**
     * Holds at most one entry, the last answer that had both star and task. An empty list means
     * nothing has loaded yet, which onResume and refreshData use to pick their states.
     */
    var targetTasks: List<TargetTaskBean> = emptyList()

    override fun setAnchorId(anchorId: String) {
        this.anchorId = anchorId
    }

    override fun setFansGroupFragment(fansGroupFragmentInterface: FansGroupFragmentInterface) {
        this.fansGroupFragmentListener = fansGroupFragmentInterface
    }

    override fun attachView(viewManager: FansGroupOfTargetContract.ViewManager) {
        this.viewManager = viewManager
        // Gives the view a back-reference so that it can call into this presenter.
        this.viewManager.setPresenter(this)
    }

    override fun openMission() {
        fansGroupFragmentListener.showLoading(false)
        getFansGroupOfTargetUseCase.openMissionTask {
            it.fold({ fail ->
                fansGroupFragmentListener.hideLoading()
                // Falls back to a fixed network message when the failure has no text of its own.
                val msg = if (!TextUtils.isEmpty(fail.msg)) {
                    fail.msg
                } else {
                    "网络不可用，请稍后重试"
                }
                ToastUtils.showToast(viewManager.getContext(), msg)
            }, {
                // 请求成功后刷新下任务数据
                refreshData({
                    viewManager.showContent()
                    fansGroupFragmentListener.hideLoading()
                    // Hides the open-mission entry only after the reload has succeeded.
                    fansGroupFragmentListener.showOpenMission(false)
                }, {
                    fansGroupFragmentListener.hideLoading()
                    ToastUtils.showToast(viewManager.getContext(), "加载失败，请重试")
                })
            })
        }
    }

    override fun canShowTarget(context: Context): Boolean {
        return TargetListener.canShow(context)
    }

    override fun showTarget(context: Context) {
        TargetListener.show(context)
    }

    override fun openTargetPage(context: Context, url: String) {
        H5Inner.create(url).apply {
            setShareEnabled(false)
            setRefreshEnabled(false)
            setTitleBarVisible(true)
            // Passes the anchor id, which is still null if setAnchorId has not been called.
            setUid(this@FansGroupOfTargetPresenter.anchorId)
            setTitle(StringUtilsLite.getString(R.string.fansgroup_target_title))
            start()
        }
    }

    override fun notifyTargetChanged() {
        groupFragmentTargetListener?.onTargetChanged()
    }

    override fun openTargetHelp() {
        // Opens the help page with no anchor id through the shared top-level H5 helper.
        openH5Page(null, H5UrlConstants.FANS_GROUP_TARGET_HELP_URL)
    }

    override fun onDestroy() {
        // Drops the listener so that notifyTargetChanged does nothing after destruction.
        groupFragmentTargetListener = null
    }

    override fun onResume() {
        // 当榜单任务为空时，去网络请求任务数据
        if (targetTasks.isEmpty()) {
            viewManager.showLoading()
            // On failure, already shown content stays, and the error view appears only if nothing
            // was ever loaded (an answer without star or task then shows the empty view instead).
            refreshData({ viewManager.showContent() }, { if (targetTasks.isEmpty()) viewManager.showError() else viewManager.showContent() })
        }
    }

    override fun setGroupFragmentTargetListener(groupFragmentTargetListener: FansGroupOfTargetContract.GroupFragmentTargetListener) {
        this.groupFragmentTargetListener = groupFragmentTargetListener
    }

    fun refreshData(onSuccess: (() -> Unit)?, onFailure: (() -> Unit)?) {
        // Throws if setAnchorId has not been called before a refresh.
        val params = GetFansGroupOfTargetParams(anchorId!!)
        getFansGroupOfTargetUseCase.run(params) {
            it.fold({
                onFailure?.invoke()!!
            }, {
                // An answer counts as loaded only when both star and task are present. Any other
                // answer goes to the failure callback, just like a request error.
                if (it.star != null && it.task != null) {
                    // The callback runs before targetTasks is replaced, so at that moment it still
                    // sees the previous list.
                    onSuccess?.invoke()!!
                    targetTasks = listOf(it)
                    // Shows the tasks after the success callback, so openMission's showContent
                    // comes before the tasks are drawn.
                    viewManager.showTasks(it, anchorId!!)
                } else {
                    onFailure?.invoke()!!
                    // Show the empty state only when nothing was loaded before, so earlier content
                    // stays visible. It comes after onFailure so that the error view onResume's
                    // failure shows does not cover it.
                    if (targetTasks.isEmpty()) {
                        viewManager.showEmpty()
                    }
                }
            })
        }
    }
}
