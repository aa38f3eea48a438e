package com.bralefen.fansgroup.tasks

import android.view.View
import android.widget.TextView
import com.bralefen.fansgroup.R
import com.bralefen.fansgroup.tasks.usecase.Task

/**
 * A task row: its title, description, points and progress, and the action that a tap runs (the
 * listener's onTaskClick): claim the reward of a done task, else do the task.
 */
class TaskViewHolder(view: View, private val listener: Listener) : TaskListItemViewHolder(view) {

    interface Listener {
        fun onTaskClick(task: Task, view: View)
    }

    companion object {
        val layoutId = R.layout.item_fans_group_task
    }

    private val titleView: TextView = view.findViewById(R.id.task_title)
    private val descView: TextView = view.findViewById(R.id.task_desc)
    private val awardView: TextView = view.findViewById(R.id.task_award)
    private val actionView: TextView = view.findViewById(R.id.task_action)
    private val dividerView: View = view.findViewById(R.id.task_divider)

    private var task: Task? = null
    private var hideDivider = false

    init {
        actionView.setOnClickListener { v -> task?.let { listener.onTaskClick(it, v) } }
    }

    /** The last task before the gift row draws no divider under it. */
    fun hideDivider(): Boolean = hideDivider

    fun bind(task: Task, hideDivider: Boolean) {
        this.task = task
        this.hideDivider = hideDivider
        titleView.text = task.title
        descView.text = if (task.goal > 0) "${task.desc ?: ""} (${task.progress}/${task.goal})" else task.desc
        awardView.text = "+${task.award}"
        dividerView.visibility = if (hideDivider) View.GONE else View.VISIBLE
        showAction(task)
    }

    /** The task's progress may have moved: shows it again. */
    fun refresh() {
        task?.let { bind(it, hideDivider) }
    }

    /** The reward of the task was received. */
    fun onRewardPicked() {
        task?.let {
            it.rewardStatus = 1
            showAction(it)
        }
    }

    private fun showAction(task: Task) {
        val context = itemView.context
        when {
            task.isCompleted && task.rewardStatus == 1 -> {
                actionView.text = context.getString(R.string.fans_task_done)
                actionView.isEnabled = false
            }
            task.isCompleted -> {
                actionView.text = context.getString(R.string.fans_task_pick_reward)
                actionView.isEnabled = true
            }
            else -> {
                actionView.text = context.getString(R.string.fans_task_go)
                actionView.isEnabled = true
            }
        }
    }
}
