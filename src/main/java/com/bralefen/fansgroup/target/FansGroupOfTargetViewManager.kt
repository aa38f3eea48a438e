/*
 * Drives the fan group target screen. initViews binds the layout's child views once and must run
 * first, because every other method reads those lateinit fields. setPresenter must also come
 * before a retry tap or showTasks, since both use targetPresenter. The screen has four states
 * (loading, empty, error, content); each show method makes exactly one of those views visible and
 * hides the other three. showTasks only rebuilds the rows inside content, and the presenter
 * becomes the click listener for the progress view, every task row and the rule row.
 */
package com.bralefen.fansgroup.target

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.bralefen.fansgroup.R
import com.bralefen.fansgroup.bean.targetbean.TargetTaskBean
import com.bralefen.views.common.ViewEmpty
import com.bralefen.views.common.ViewError
import com.bralefen.views.common.ViewLoading

class FansGroupOfTargetViewManager : FansGroupOfTargetContract.ViewManager {
    /**
     * Root view passed to initViews; getContext and the rows built in showTasks take their Context
     * from it.
     */
    private lateinit var view: View
    private lateinit var progressMissionView: ProgressMissionView
    private lateinit var content: LinearLayout
    private lateinit var emptyView: ViewEmpty
    private lateinit var viewError: ViewError
    private lateinit var viewLoading: ViewLoading
    /**
     * Set only by setPresenter; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var targetPresenter: FansGroupOfTargetContract.Presenter
    override fun getLayoutId(): Int {
        return R.layout.fansgroup_target_layout
    }
    override fun getContext(): Context {
        // Valid only after initViews has stored the root view.
        return view.context
    }

    override fun initViews(view: View) {
        this.view = view
        progressMissionView = view.findViewById(R.id.progressmissionview)
        content = view.findViewById(R.id.content)
        emptyView = view.findViewById(R.id.viewempty)
        viewError = view.findViewById<ViewError>(R.id.view_error).apply {
            // A color of 0 is fully transparent ARGB, so whatever is behind the error view shows
            // through.
            setBackgroundColor(0)
        }
        viewLoading = view.findViewById(R.id.loading_view)
        emptyView.setTopOffset(view.context.resources.getDimensionPixelOffset(R.dimen.empty_view_top_offset))
        emptyView.setStyle(0)
        // Tapping retry on the error view reloads the data
        viewError.retryView.setOnClickListener {
            targetPresenter.onResume()
        }
    }

    /**
     * Hides content, empty and error, and shows only the loading view; showEmpty, showError and
     * showContent follow the same one-visible pattern.
     */
    override fun showLoading() {
        content.visibility = View.GONE
        emptyView.visibility = View.GONE
        viewError.visibility = View.GONE
        viewLoading.visibility = View.VISIBLE
    }

    override fun showEmpty() {
        content.visibility = View.GONE
        emptyView.visibility = View.VISIBLE
        viewError.visibility = View.GONE
        viewLoading.visibility = View.GONE
    }

    override fun showError() {
        content.visibility = View.GONE
        emptyView.visibility = View.GONE
        viewError.visibility = View.VISIBLE
        viewLoading.visibility = View.GONE
    }

    /**
     * Task and rule rows from an earlier call are removed from content before new ones are appended.
     * Visibility is unchanged; showContent must be called to reveal them.
     */
    override fun showTasks(bean: TargetTaskBean, auncherId: String) {
        // The progress header is rebound on every call instead of being recreated, and its
        // listener is reassigned each time.
        progressMissionView.bind(bean.star, bean.week_task,auncherId)
        progressMissionView.listener = targetPresenter
        // Walks from the last child to the first so removeViewAt does not shift the indices still
        // to be visited. For example, with three children, removing index 2 and then 1 leaves
        // index 0 untouched. Children of any other type stay in place.
        for (i in content.childCount - 1 downTo 0) {
            val child = content.getChildAt(i)
            if (child is TargetMissionView || child is FansTargetMissionView) content.removeViewAt(i)
        }
        // Adds one TargetMissionView per task in list order; an empty task list adds none.
        bean.task.forEach {
            TargetMissionView(view.context).apply {
                listener = targetPresenter
                content.addView(this, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                bind(it,auncherId)
            }
        }
        // TextUtils.isEmpty is true for both null and "", so the rule row is added only for a real
        // URL, and always after the task rows.
        if(!TextUtils.isEmpty(bean.rule_url)) {
            FansTargetMissionView(view.context).apply {
                setUrl(bean.rule_url)
                setListener(targetPresenter)
                content.addView(this, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            }
        }
    }

    override fun showContent() {
        content.visibility = View.VISIBLE
        emptyView.visibility = View.GONE
        viewError.visibility = View.GONE
        viewLoading.visibility = View.GONE
    }

    override fun setPresenter(presenter: FansGroupOfTargetContract.Presenter) {
        targetPresenter = presenter
    }

    /**
     * Combines the three row listener interfaces so that one object can serve as the listener for
     * every row type.
     */
    interface ViewManagerListener: TargetMissionView.TargetMissionViewListener , FansTargetMissionView.FansTargetMissionViewListener , ProgressMissionView.ProgressMissionViewListener
}
