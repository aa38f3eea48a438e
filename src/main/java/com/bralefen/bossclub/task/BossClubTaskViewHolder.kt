/*
 * Two feed row holders draw the boss-club task items. One shows up to three member avatars. The
 * other shows a task card with an icon, title, description and numeric progress, and reports taps
 * to a listener. Each holder is made through its companion create, which inflates the row layout,
 * and then bind fills it for each item. The club holder keeps the task it last bound so that a tap
 * can pass that task on.
 */
package com.bralefen.bossclub.task

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.engine.glide.GlideImageLoader
import com.bralefen.bossclub.R
import com.bralefen.bossclub.task.SealedBossClubTask.TaskClub
import com.bralefen.bossclub.task.SealedBossClubTask.TaskToday
import com.bralefen.main.feed.FeedViewHolder
import com.bralefen.views.CircleImageView
import com.bralefen.widget.SimpleProgressBar
import com.bralefen.basecomponent.R as BaseR

sealed class BossClubTaskViewHolder(view: View) : FeedViewHolder(view) {

    class TaskTodayViewHolder(view: View) : BossClubTaskViewHolder(view) {

        /**
         * The views are looked up once, in avatarIds order, so avatarViews[i] always shows
         * avatars[i]. The list always has three entries, one per id.
         */
        private val avatarViews = avatarIds.map { id ->
            view.findViewById<CircleImageView>(id)
        }

        private val imageLoader: GlideImageLoader = GlideImageLoader.instance()

        /**
         * Visibility is set again for every slot on each bind, so a recycled holder does not keep
         * slots visible from an earlier, longer avatar list.
         */
        fun bind(taskToday: TaskToday) {
            val avatars = taskToday.avatars
            val count = avatars.size
            // Only the first min(3, avatars.size) slots get loaded; extra URLs are ignored and
            // slots past the list's size are hidden.
            avatarViews.forEachIndexed { index, avatarView ->
                avatarView.visibility = if (index < count) View.VISIBLE else View.GONE
                if (index < count) imageLoader.loadImage(avatars[index], avatarView)
            }
        }

        companion object {

            /**
             * The order of this array is the left-to-right order in which the avatar slots are
             * filled.
             */
            private val avatarIds = arrayOf(R.id.h, R.id.i, R.id.j)

            fun create(parent: ViewGroup): TaskTodayViewHolder {
                // The parent is passed only for layout parameters. Because attachToRoot is false,
                // the container that owns this holder attaches the view.
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.G, parent, false)
                return TaskTodayViewHolder(view)
            }
        }
    }

    /**
     * The listener is used only by the click handler that init installs; the holder does not store
     * it.
     */
    class TaskClubViewHolder(view: View, listener: Listener) : BossClubTaskViewHolder(view) {

        private val icon = view.findViewById<ImageView>(R.id.h1)
        private val title = view.findViewById<TextView>(R.id.j1)
        private val desc: TextView = view.findViewById(R.id.f1)
        private val progressBar: SimpleProgressBar = view.findViewById(R.id.i1)
        private val progressText: TextView = view.findViewById(R.id.Q0)
        private val clickView: View

        // dependencies
        private val imageLoader = GlideImageLoader.instance()

        init {
            // Only this child view takes taps, not the whole row, and it gets its handler once,
            // when the holder is built.
            clickView = view.findViewById<View>(R.id.g1).apply {
                setOnClickListener {
                    handleClick(listener, it)
                }
            }
        }

        /**
         * taskClub stays null until the first bind, so a tap before that does nothing. After that,
         * the tap reports whichever task was bound most recently.
         */
        private fun handleClick(listener: Listener, view: View) {
            taskClub?.let { listener.onTaskClick(it, view) }
        }

        // data
        private var taskClub: TaskClub? = null

        /**
         * The progress label is built by joining strings rather than from a formatted resource,
         * which is why the lint check is suppressed.
         */
        @SuppressLint("SetTextI18n")
        fun bind(taskClub: TaskClub) {
            this.taskClub = taskClub
            imageLoader.loadImage(taskClub.icon, icon, BaseR.drawable.c)
            title.text = taskClub.title
            desc.text = taskClub.desc
            val progress = taskClub.progress
            val progressValue = progress.progress
            val maxValue = progress.max
            progressBar.setProgress(progressValue)
            progressBar.setMax(maxValue)
            // Example: progress 3 with max 10 shows "3/10". The label is not clamped, so a
            // progress above max prints as it is.
            progressText.text = "$progressValue/$maxValue"
        }

        /**
         * The listener gets both the bound task and the view that was tapped.
         */
        interface Listener {
            fun onTaskClick(taskClub: TaskClub, view: View)
        }

        companion object {

            fun create(parent: ViewGroup, listener: Listener): TaskClubViewHolder {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.boss_club_task_club_item, parent, false)
                return TaskClubViewHolder(view, listener)
            }
        }
    }
}
