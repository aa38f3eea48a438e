/*
 * Shows a titled horizontal strip of live feed cards with a "more" link, or an empty-state text
 * when there are no feeds. The host calls showFeeds, which switches the header, more link, empty
 * view and list between visible and gone and hands the list to an internal adapter. setListener
 * supplies the receiver for card taps. A tap sends a logged-out user to login; otherwise it
 * reports the tapped feed, its position and a copy of the whole list.
 */
package com.bralefen.main.focus.newui.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.engine.glide.GlideImageLoader
import com.bralefen.R
import com.bralefen.main.focus.newui.bean.NewLiveFeed
import com.bralefen.user.ActivityFocus
import com.bralefen.resources.utils.Resource
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.ActivityJumpUtils
import com.bralefen.utils.NumberUtils

class FocusAndCollectUI : LinearLayout {
    /**
     * Called only after the login check passes, with a copy of the current list, the tapped item,
     * its bind-time position and the card's root view.
     */
    fun interface ActionNewListener {
        fun onActionClick(actionIcons: List<NewLiveFeed>, feed: NewLiveFeed, position: Int, view: View)
    }

    private var recyclerView: RecyclerView? = null
    private var headerView: TextView? = null
    private var moreView: TextView? = null
    private var emptyView: TextView? = null

    private var listener: ActionNewListener? = null

    /**
     * Holds the last non-empty list given to showFeeds; while it is null the adapter reports zero
     * items.
     */
    private var feeds: List<NewLiveFeed>? = null

    constructor(context: Context?) : super(context) {
        // Inflating with attachToRoot true adds the layout's views as children of this
        // LinearLayout, which lets the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.Y5, this, true)
        moreView = findViewById<TextView?>(R.id.H30)
        // The "more" view always opens ActivityFocus, whatever feeds are shown.
        moreView?.setOnClickListener { view: View? ->
            val intent = Intent(context, ActivityFocus::class.java)
            context?.startActivity(intent)
        }
        headerView = findViewById<TextView?>(R.id.E30)
        emptyView = findViewById<TextView?>(R.id.v30)
        recyclerView = findViewById<RecyclerView?>(R.id.sS)
        // adapter and itemDecoration are declared further down, but Kotlin runs property
        // initializers before a secondary constructor's body, so both are already set here.
        recyclerView?.let { rv ->
            rv.setAdapter(adapter)
            rv.setLayoutManager(LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false))
            rv.addItemDecoration(itemDecoration)
            // Parent interception is blocked from ACTION_DOWN, so an enclosing scrolling container
            // cannot take horizontal swipes from this list. ACTION_MOVE is not handled, so the
            // block stays in force until up or cancel.
            rv.addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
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

                override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}

                override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
            })
        }
    }

    fun setListener(listener: ActionNewListener) {
        this.listener = listener
    }

    /**
     * Only the non-empty branch stores the list and notifies the adapter; an empty list just hides
     * the list area and leaves the previous items in the adapter.
     */
    fun showFeeds(actionfeed: List<NewLiveFeed>) {
        if (actionfeed.isEmpty()) {
            headerView?.visibility = View.GONE
            moreView?.visibility = View.GONE
            emptyView?.visibility = View.VISIBLE
            recyclerView?.visibility = View.GONE
        } else {
            headerView?.visibility = View.VISIBLE
            moreView?.visibility = View.VISIBLE
            emptyView?.visibility = View.GONE
            recyclerView?.visibility = View.VISIBLE
            feeds = actionfeed
            // notifyDataSetChanged rebinds every visible card, which also renews each card's
            // captured position and click handler.
            adapter.notifyDataSetChanged()
        }
    }

    private val adapter: RecyclerView.Adapter<ActionFeedViewHolder?> =
        object : RecyclerView.Adapter<ActionFeedViewHolder?>() {
            override fun onBindViewHolder(holder: ActionFeedViewHolder, position: Int) {
                // getItemCount follows feeds, so position stays in range; the null checks matter
                // only while feeds is null.
                feeds?.get(position)?.let { feed ->
                    holder.bind(feed, position)
                }
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ActionFeedViewHolder {
                val holder = ActionFeedViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.X5, parent, false)
                )
                return holder
            }

            override fun getItemCount(): Int {
                return feeds?.size ?: 0
            }
        }

    private val itemDecoration: RecyclerView.ItemDecoration = object : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // Every card, the last one included, gets an 8 dp gap on its right and no other
            // offset.
            outRect.right = Resource.dpToPx(8)
        }
    }

    /**
     * Declared inner so that bind can reach the outer view's listener, feeds and context.
     */
    inner class ActionFeedViewHolder(private val root: View) : RecyclerView.ViewHolder(root) {
        private val titleView = root.findViewById<TextView?>(R.id.f60)

        private val heatView = root.findViewById<TextView?>(R.id.n60)

        private val coverView = root.findViewById<ImageView?>(R.id.ns)
        private val subtitleView = root.findViewById<TextView?>(R.id.F50)

        private val descView = root.findViewById<TextView?>(R.id.p40)
        private val placeholderView = root.findViewById<ImageView?>(R.id.Xt)

        @SuppressLint("SetTextI18n")
        fun bind(feed: NewLiveFeed?, position: Int) {
            feed?.let { data ->
                titleView?.text = data.feed.title

                // 热度
                heatView?.text = NumberUtils.formatStringCount(data.feed.currentHeat.toString())

                // 简介
                descView?.text = data.feed.desc

                // 封面图
                if (coverView != null) {
                    GlideImageLoader.getInstance().loadRoundImage(data.feed.image, coverView, 20)
                }

                // 点击事件
                root.setOnClickListener { view ->
                    if (!UserUtilsLite.isLogin()) {
                        // context is the outer view's; if it is not an Activity, a tap by a
                        // logged-out user does nothing.
                        val activity = context as? Activity ?: return@setOnClickListener
                        ActivityJumpUtils.jumpLoginActivity(activity)
                        return@setOnClickListener
                    }
                    // toList gives the listener a separate list instead of the stored one, and
                    // position is the value captured when the card was bound.
                    listener?.onActionClick(feeds?.toList() ?: emptyList(), data, position, root)
                }
                // 设置占位图
                GlideImageLoader.getInstance().loadDrawable(R.drawable.i4, placeholderView)
            }
        }
    }
}
