/*
 * Shows a horizontal row of recommended users inside a container that is hidden when the list is
 * empty. showItems stores the list and refreshes the internal adapter. Tapping a text view in the
 * layout re-requests recommendations on a background coroutine and passes the result back through
 * showItems on the main thread. Each row shows a name and an avatar. A tap sends a logged-out user
 * to login; otherwise it reports the item and its position to the listener given to setListener.
 */
package com.bralefen.main.focus.newui.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.R
import com.bralefen.main.focus.newui.NewRequestUtil
import com.bralefen.main.focus.newui.bean.NewDynamicCommonItem
import com.bralefen.resources.utils.Resource
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.ActivityJumpUtils
import com.bralefen.views.LivePowerRoundedView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class InterestedPeopleUI : LinearLayout {
    fun interface InterestedItemClickListener {
        fun onUserClick(actionIcon: NewDynamicCommonItem, position: Int, view: View)
    }

    private var listener: InterestedItemClickListener? = null

    /**
     * Holds the last non-empty list from showItems; while it is null the adapter reports zero
     * items.
     */
    private var items: List<NewDynamicCommonItem>? = null

    private var container: RelativeLayout? = null

    /**
     * Keeps the latest refresh job, so that the next tap can cancel it before starting another.
     */
    private var recommendJob: Job? = null

    constructor(context: Context?) : super(context) {
        // Inflating with attachToRoot true makes this LinearLayout the parent of the layout's
        // views, so the lookups below find them.
        LayoutInflater.from(context).inflate(R.layout.d9, this, true)

        container = findViewById<RelativeLayout?>(R.id.IR)
        val recommendText = findViewById<TextView>(R.id.n70)
        recommendText.setOnClickListener { view: View? ->
            // 点击后重新拉取推荐列表并刷新
            recommendJob?.cancel()
            // Each tap builds its own scope on the IO dispatcher, so the request runs off the main
            // thread and nothing but recommendJob refers to it.
            recommendJob = CoroutineScope(Dispatchers.IO + SupervisorJob()).launch {
                val data=NewRequestUtil.getRecommend(10)
                // Views must be changed on the main thread. withContext also checks for
                // cancellation on entry, so a job already cancelled by a newer tap does not reach
                // showItems.
                withContext(Dispatchers.Main) {
                    // A null response or a null list leaves the current row unchanged; an empty
                    // list hides the container.
                    data?.list?.let {
                        showItems(it)
                    }
                }
            }
        }

        // Kotlin runs property initializers before this constructor body, so adapter and
        // itemDecoration are already set even though they are declared below.
        findViewById<RecyclerView?>(R.id.sS)?.let { rv ->
            rv.setAdapter(adapter)
            rv.setLayoutManager(LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false))
            rv.addItemDecoration(itemDecoration)
            // Parent interception is blocked from ACTION_DOWN and allowed again on up or cancel,
            // so a swipe stays with this row for the whole gesture.
            rv.addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
                override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}

                override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                    when (e.action) {
                        MotionEvent.ACTION_DOWN -> {
                            // 按下时，请求父 View 不拦截触摸事件
                            rv.getParent().requestDisallowInterceptTouchEvent(true)
                        }

                        MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                            // 松开或取消时，恢复父 View 拦截触摸事件
                            rv.getParent().requestDisallowInterceptTouchEvent(false)
                        }
                    }
                    // 返回 false，让 RecyclerView 正常处理触摸事件
                    return false
                }

                override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
            })
        }
    }

    fun setListener(listener: InterestedItemClickListener) {
        this.listener = listener
    }

    /**
     * An empty list only hides the container; items and the adapter keep their previous contents.
     */
    fun showItems(actionfeed: List<NewDynamicCommonItem>) {
        if (actionfeed.isEmpty()) {
            container?.visibility = View.GONE
        } else {
            container?.visibility = View.VISIBLE
            items = actionfeed
            adapter.notifyDataSetChanged()
        }
    }

    private val adapter: RecyclerView.Adapter<ActionFeedViewHolder?> =
        object : RecyclerView.Adapter<ActionFeedViewHolder?>() {
            override fun onBindViewHolder(holder: ActionFeedViewHolder, position: Int) {
                // The item count comes from items, so position stays in range; the null checks
                // matter only while items is null.
                items?.get(position)?.let { feed ->
                    holder.bind(feed, position)
                }
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ActionFeedViewHolder {
                val holder = ActionFeedViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.c9, parent, false)
                )
                return holder
            }

            override fun getItemCount(): Int {
                return items?.size ?: 0
            }
        }

    private val itemDecoration: RecyclerView.ItemDecoration = object : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // Every row item, the last one included, gets an 8 dp gap on its right.
            outRect.right = Resource.dpToPx(8)
        }
    }

    inner class ActionFeedViewHolder(private val root: View) : RecyclerView.ViewHolder(root) {
        private val nameView = root.findViewById<TextView?>(R.id.f60)
        private val avatarView = root.findViewById<LivePowerRoundedView?>(R.id.ns)

        @SuppressLint("SetTextI18n")
        fun bind(feed: NewDynamicCommonItem?, position: Int) {
            feed?.let { data ->
                nameView?.text = data.name
                // Every bind passes the avatar with a null first argument and sets the playing
                // state with the same fixed values.
                avatarView?.let {
                    it.setData(null, data.avatar)
                    it.setPlaying(true, 1.3f)
                }

                // 点击事件
                root.setOnClickListener { view ->
                    if (!UserUtilsLite.isLogin()) {
                        // context is the outer view's; if it is not an Activity, a tap by a
                        // logged-out user is ignored.
                        val activity = context as? Activity ?: return@setOnClickListener
                        ActivityJumpUtils.jumpLoginActivity(activity)
                        return@setOnClickListener
                    }
                    // Only the tapped item, its bind-time position and the row view are passed; no
                    // copy of the list goes with them.
                    listener?.onUserClick(data, position, root)
                }
            }
        }
    }
}
