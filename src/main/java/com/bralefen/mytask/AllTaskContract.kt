/*
 * Pairs a view showing task sessions or a loading, empty, error or network-error state with a
 * presenter given a TaskList and the view.
 */
package com.bralefen.mytask

import com.bralefen.mytask.bean.TaskList
import com.bralefen.mytask.bean.TaskSession

interface AllTaskContract {
    interface View {
        fun refresh(list: List<TaskSession>?, index: Int? = -1)
        fun showLoading()
        fun showEmpty()
        fun showError()
        fun showNetworkError()
    }

    interface Presenter {
        fun setTaskList(taskList: TaskList)
        fun attachView(view: View)
        fun setLoadState(load: Boolean, empty: Boolean)
    }
}
