/*
 * Shows a list of anchor wishes in a refreshable feed and counts down each wish's remaining time.
 * refreshData replaces the wish list, redraws, and restarts a LongCountDownWorker with an
 * effectively endless duration. Each onCountDown then calls tick on every ViewHolder in
 * leftTimeListeners, and holders add or remove themselves from that list as they attach to or
 * detach from a window. tick decrements the bound wish's leftTime, redraws its time text and
 * reports expiry once through AnchorWishAdapterCallback, which also receives clicks on a row's
 * action view. release stops the worker and drops all registered holders.
 */
package com.bralefen.bossclub.wish.anchor.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.engine.glide.GlideImageLoader
import com.bralefen.baseui.R as BaseUiR
import com.bralefen.bossclub.R
import com.bralefen.bossclub.wish.bean.BossClubAnchorWishBean
import com.bralefen.bossclub.wish.bean.BossClubAnchorWishResultBean
import com.bralefen.main.feed.AdapterLoadingView
import com.bralefen.main.feed.FeedViewHolder
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.utils.StringUtilsLite
import com.bralefen.utils.TimeUtils
import com.bralefen.widget.SimpleProgressBar
import com.qihoo.qchatkit.R as QChatKitR
import com.qihoo.qchatkit.utils.LongCountDownWorker

class BossClubAnchorWishesAdapter(context: Context, loadingClickListener: AdapterLoadingView.Listener?) : RecyclerListViewWrapper.RefreshAdapter<BossClubAnchorWishResultBean, BossClubAnchorWishResultBean>(loadingClickListener, context), LongCountDownWorker.CountDownListener {

    /**
     * Ticker behind every row's countdown; this adapter is its CountDownListener.
     */
    private val countDownWorker = LongCountDownWorker(this)
    /**
     * Backing rows: refreshData replaces them and clear empties them, while appendData leaves them
     * unchanged.
     */
    private val wishes: ArrayList<BossClubAnchorWishBean> = ArrayList()
    /**
     * Holders currently attached to a window; only these get tick on each worker callback.
     */
    private val leftTimeListeners: MutableList<LeftTimeRefreshListener> = ArrayList()
    /**
     * Receives expiry and click events from the holders; while null, those events are dropped.
     */
    var callback: AnchorWishAdapterCallback? = null

    /**
     * Stops the ticker started by refreshData and drops every registered holder.
     */
    fun release() {
        leftTimeListeners.clear()
        countDownWorker.stop()
    }

    override fun refreshData(result: BossClubAnchorWishResultBean?) {
        // The list is cleared even when result or its list is null, but notify and the ticker
        // restart run only when a list is present.
        wishes.clear()
        result?.let {
            it.list?.let { list: java.util.ArrayList<BossClubAnchorWishBean> ->
                wishes.addAll(list)
                notifyDataSetChanged()

                // Stopping first leaves a single running ticker after each refresh. Long.MAX_VALUE
                // keeps the worker alive past any wish's leftTime, because expiry is tracked per
                // wish in tick.
                countDownWorker.stop()
                countDownWorker.start(Long.MAX_VALUE, 1000)
            }
        }
    }

    override fun onCountDownOver() {

    }

    override fun onCountDown(times: Long) {
        // times is ignored; each holder decrements its own wish, so leftTime advances only for
        // wishes bound to attached rows.
        leftTimeListeners.forEach {
            it.tick()
        }
    }

    override fun appendData(result: BossClubAnchorWishResultBean?) {

    }

    override fun onCreateDataViewHolder(parent: ViewGroup?, viewType: Int): FeedViewHolder {
        return ViewHolder(LayoutInflater.from(parent?.context).inflate(R.layout.b, parent, false))
    }

    override fun getDataCount(): Int {
        return wishes.size
    }

    override fun getDataViewType(position: Int): Int {
        // Every wish uses one row type.
        return 1
    }

    override fun onBindDataViewHolder(holder: FeedViewHolder?, position: Int) {
        holder ?: return
        if (holder is ViewHolder) {
            holder.bind(getWish(position), position)
        }
    }

    /**
     * An out-of-range position gives null instead of throwing; bind then clears the holder's wish
     * and leaves its views as they were.
     */
    fun getWish(position: Int): BossClubAnchorWishBean? {
        return if (position >= 0 && position < wishes.size) {
            wishes[position]
        } else {
            null
        }
    }

    private fun addRefreshListener(refreshListener: LeftTimeRefreshListener) {
        leftTimeListeners.add(refreshListener)
    }

    private fun removeRefreshListener(refreshListener: LeftTimeRefreshListener) {
        leftTimeListeners.remove(refreshListener)
    }

    interface LeftTimeRefreshListener {
        fun tick()
    }

    fun clear() {
        wishes.clear()
        notifyDataSetChanged()
    }

    interface AnchorWishAdapterCallback {
        fun onWishTimeout()
        fun onWishClick(anchorWish: BossClubAnchorWishBean?)
    }


    inner class ViewHolder(itemView: View?) : FeedViewHolder(itemView), View.OnClickListener, LeftTimeRefreshListener {
        private var avatarView: ImageView? = null
        private var taskView: TextView? = null
        private var seatView: TextView? = null
        private var progressBar: SimpleProgressBar? = null
        private var hintView: TextView? = null
        private var countView: TextView? = null
        private var actionView: TextView? = null
        private var timeView: TextView? = null
        private var wish: BossClubAnchorWishBean? = null

        init {
            // Registration follows window attachment, so holders recycled off screen stop
            // receiving ticks and are never kept in leftTimeListeners.
            itemView?.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewDetachedFromWindow(v: View) {
                    removeRefreshListener(this@ViewHolder)
                }

                override fun onViewAttachedToWindow(v: View) {
                    addRefreshListener(this@ViewHolder)
                }
            })
            setFooterEnabled(false)

            avatarView = itemView?.findViewById(R.id.g0)
            taskView = itemView?.findViewById(R.id.F1)
            seatView = itemView?.findViewById(R.id.x1)
            progressBar = itemView?.findViewById(R.id.N0)
            hintView = itemView?.findViewById(R.id.G1)
            // Stays hidden until bind finds progress over target.
            hintView?.visibility = View.GONE
            countView = itemView?.findViewById(R.id.H1)

            actionView = itemView?.findViewById(R.id.A)
            actionView?.setOnClickListener(this)
            timeView = itemView?.findViewById(R.id.E1)
        }

        override fun tick() {
            if (wish == null) {
                return
            }
            var leftTime = wish?.leftTime ?: return
            // countDownOver is stored on the bean, so a holder rebound to an expired wish won't
            // report the timeout again.
            if (wish?.countDownOver == true) {
                //已经结束了,没必要继续下去
                return
            }
            // Example: with leftTime 2, one tick shows 1. On the next tick 1 <= 1 marks the wish
            // over, fires onWishTimeout once and shows 0, and later ticks stop at the check above.
            // A wish that arrives with 0 fires on its first tick and stores -1.
            if (leftTime <= 1) {
                wish?.countDownOver = true
                callback?.onWishTimeout()
            }
            leftTime--
            wish?.leftTime = leftTime
            showLeftTime(leftTime)
        }

        override fun onClick(v: View?) {
            if (v == null) {
                return
            }
            // Only the action view is wired to this listener; clicks before a non-null bind are
            // ignored.
            if (v.id == R.id.A) {
                if (wish == null) {
                    return
                }
                callback?.onWishClick(
                    wish
                )

            }
        }

        fun bind(model: BossClubAnchorWishBean?, position: Int) {
            // The wish is stored before the null check, so a null model also stops tick and
            // onClick for this holder.
            this.wish = model
            if (model == null) {
                return
            }
            GlideImageLoader.getInstance().loadImage(model.userInfo?.avatar, avatarView!!, QChatKitR.drawable.default_head)
            taskView?.text = model.taskContent
            model.seatInfo?.let { seatBean ->
                if (seatBean.isHost()) {
                    // 主持
                    seatView?.setBackgroundResource(BaseUiR.drawable.V3)
                    seatView?.text = StringUtilsLite.getString(R.string.boss_club_wish_host)
                } else {
                    seatView?.setBackgroundResource(BaseUiR.drawable.U3)
                    seatView?.text = StringUtilsLite.getString(R.string.boss_club_wish_seat, seatBean.seat)
                }
            } ?: let {
                seatView?.setBackgroundResource(BaseUiR.drawable.U3)
                seatView?.text = StringUtilsLite.getString(R.string.boss_club_wish_seat, model.seatInfo?.seat)
            }

            // Missing counts become 0. A zero target gives the bar a max of 100 and makes the
            // percent 0.
            val targetNum: Long = model.targetNum ?: 0
            val num: Long = model.num ?: 0

            progressBar?.setMaxProgress(if (targetNum == 0L) {
                100
            } else {
                targetNum
            })
            progressBar?.setCurrentProgress(num)
            // The hint shows only when num exceeds targetNum; for example, 15 of 10 shows 150.
            hintView?.visibility = if (num > targetNum) View.VISIBLE else View.GONE
            hintView?.text = StringUtilsLite.getString(R.string.boss_club_wish_percent, calculatePercent(num, targetNum))
            countView?.text = StringUtilsLite.getString(R.string.boss_club_wish_count, num, targetNum)

            showLeftTime(model.leftTime ?: 0)
        }

        // 百分比向上取整
        private fun calculatePercent(num: Long, targetNum: Long): Int {
            // Rounds up: 3 of 7 gives 300/7 ≈ 42.86, which has a fraction, so 43.86 truncates to
            // 43, while 14 of 7 gives exactly 200. With ratio 1f, percent % ratio is just the
            // fractional part.
            return if (targetNum == 0L) {
                0
            } else {
                val percent = (num * 100).toFloat() / targetNum
                val ratio = 1f
                (if (percent % ratio > 0) {
                    percent / ratio + 1
                } else {
                    percent / ratio
                }).toInt()
            }
        }

        private fun showLeftTime(times: Long) {
            timeView?.text = TimeUtils.formatTime(times, true)
        }
    }
}
