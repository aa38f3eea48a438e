/*
 * Renders the cover of a vote feed item, either original or forwarded, as a custom ViewGroup
 * holding an inflated vote layout and a "show more" footer. bind resets per-item state, picks
 * colours and padding by style, then fills either the two-option layout or the option list, in
 * voting or result mode, from ViewStubs. onMeasure computes a collapsed height from the image plus
 * the first two option rows and caches it in max_height, and onLayout clips the content to it with
 * the footer at the bottom. Tapping the footer runs animateShowMore, which grows showMoreDv and
 * relayouts on every frame until the full content shows.
 */
package com.bralefen.main.feed.linear.component.cover

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.bean.feed.ForwardFeed
import com.bralefen.bean.feed.VoteFeed
import com.bralefen.feeds.image.ImageCoverView
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.ToastUtils
import java.text.SimpleDateFormat
import java.util.ArrayList

/**
 * Has only the (Context, AttributeSet) constructor, so it can only be created from XML inflation.
 */
class VoteCoverView : ViewGroup {

    /**
     * Resolved once from resources in the constructor; used as the left inset of forwarded content
     * and as side padding or margins of the vote blocks.
     */
    var forwardCoverPadding: Int = 0
    var forwardColor: Int = 0
    var contentBgColor: Int = 0

    var feedId:String? = null
    /**
     * Root of the inflated vote layout; all option, deadline and result views are looked up inside
     * it.
     */
    var view: View? = null
    var showMoreView: View? = null
    /**
     * Extra height revealed so far by the expand animation; 0 while collapsed and reset on every
     * bind.
     */
    var showMoreDv = 0//以 showMoreView.measuredHeight 为基准

    /**
     * Stays true from animateShowMore until the animator ends; onMeasure and onLayout only apply
     * showMoreDv while it is set.
     */
    var animating = false//是否正在执行动画
    var vote: VoteFeed? = null
    var style = 0
    /**
     * Collapsed height written by onMeasure while the vote is not expanded; the animation measures
     * its growth from this value.
     */
    var max_height = 0
    var mListener : Listener? = null
    /**
     * Formats the deadline; endtime is multiplied by 1000 before formatting, so it is read as
     * seconds.
     */
    val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm")

    constructor(context: Context?, attrs: AttributeSet) : super(context, attrs) {
        forwardCoverPadding = BaseApplication.getContext().resources.getDimensionPixelOffset(R.dimen.linear_feed_cover_forward_padding)
        forwardColor = BaseApplication.getContext().resources.getColor(R.color.forward_bg)
        contentBgColor = BaseApplication.getContext().resources.getColor(R.color.white)
        feedId = ""

        val lp = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val inflater = LayoutInflater.from(context)

        view = inflater.inflate(R.layout.item_vote_layout, null)
        addView(view, lp)

        showMoreView = LayoutInflater.from(context).inflate(R.layout.item_vote_show_more, null)
        addView(showMoreView, lp)

        //展示全部
        showMoreView?.setOnClickListener { onShowMoreClicked() }
        // Default click before any bind: expands only while the vote is not yet expanded. bind
        // replaces this listener.
        setOnClickListener {
            if (vote?.isShowMore == false) {
                onShowMoreClicked()
            }
        }

        icvVoteImage = view?.findViewById(R.id.icv_vote_image) as ImageCoverView?
    }

    private fun onShowMoreClicked() {
        animateShowMore()
    }

    /**
     * cover区域是原创的投票feed还是转载的投票feed
     * STYLE_NORMAL = 0;
     * STYLE_FORWARD = 1;
     */
    fun bind(data: BaseFocusFeed?, type: Int) {
        // A null feed leaves the previous binding in place.
        if (data == null) {
            return
        }

        // Resets animation offset, footer, cached height and selections so a recycled view does
        // not keep the previous item's state.
        showMoreDv = 0
        this.style = type
        showMoreView?.visibility = View.GONE
        max_height = 0

        selectOption.clear()

        this.feedId = data.relateid
        this.vote = data.realFeed as VoteFeed
        // STYLE_NORMAL uses the white content background with no inset; any other type is treated
        // as forwarded and gets the forward colour and a left inset.
        if (type == STYLE_NORMAL) {
            view?.setPadding(0, 0, 0, 0)
            setBackgroundColor(contentBgColor)
            showMoreView?.setBackgroundColor(contentBgColor)
        } else {
            view?.setPadding(forwardCoverPadding, 0, 0, 0)
            setBackgroundColor(forwardColor)
            showMoreView?.setBackgroundColor(forwardColor)
        }

        // Shows the image strip only when the vote has at least one image; a null list counts as
        // zero.
        if (this.vote?.vote_images?.size ?: 0 > 0) {
            icvVoteImage?.visibility = View.VISIBLE
            icvVoteImage?.setFeed(data)
        } else {
            icvVoteImage?.visibility = View.GONE
        }

        bindOptions(this.vote)
        // Forwarded feeds open the feed on a tap unless the footer is showing, in which case the
        // tap expands instead; original feeds ignore taps once expanded.
        if (data is ForwardFeed) {
            setOnClickListener {
                if (showMoreView?.visibility == View.VISIBLE) {
                    onShowMoreClicked()
                } else {
                    mListener?.onFeedClick(data, it)
                }
            }
        } else {
            setOnClickListener {
                if (showMoreView?.visibility == View.VISIBLE) {
                    onShowMoreClicked()
                }
            }
        }

    }

    /**
     * Exactly two options use the side-by-side layout; any other count, or a null vote, goes to
     * the list layout.
     */
    fun bindOptions(vote: VoteFeed?) {
        if (vote?.optionnum?.toInt() == 2) {
            bindTwoOptionVote(vote)
        } else {
            bindMoreOptionVote(vote)
        }
    }

    var llVoteMore: LinearLayout? = null
    var tvNote: TextView? = null
    var llMoreOption: LinearLayout? = null
    var llMoreOptionResult: LinearLayout? = null
    var llVoteTwo: LinearLayout? = null
    var llVoteOptionTwo: LinearLayout? = null
    var flVoteResultTwo: FrameLayout? = null

    /**
     * Hides the list layout in case this recycled view last showed a multi-option vote.
     */
    private fun bindTwoOptionVote(vote: VoteFeed?) {
        llVoteMore?.visibility = View.GONE
        // A ViewStub is replaced by its content when inflated, so this lookup finds it only on the
        // first bind and later binds reuse the inflated views.
        view?.findViewById<ViewStub>(R.id.vs_vote_two)?.inflate()
        llVoteTwo = view?.findViewById(R.id.ll_vote_two)
        llVoteTwo?.visibility = View.VISIBLE
        if (style == STYLE_NORMAL) {
            llVoteTwo?.setPadding(forwardCoverPadding, DisplayUtils.dpToPx(VOTE_PADDING_DP), forwardCoverPadding, DisplayUtils.dpToPx(VOTE_PADDING_DP))
        } else {
            llVoteTwo?.setPadding(0, DisplayUtils.dpToPx(VOTE_PADDING_DP), forwardCoverPadding, DisplayUtils.dpToPx(VOTE_PADDING_DP))
        }
        val tvOptionOne = view?.findViewById(R.id.tv_option_one) as TextView?
        val tvOptionTwo = view?.findViewById(R.id.tv_option_two) as TextView?
        //截至时间
        val deadline = (vote?.endtime?:0)*1000
        // The prefix depends on multi: 1 gives one wording and any other value the other.
        view?.findViewById<TextView?>(R.id.tv_deadline)?.text = "${if(vote?.multi == 1) "单" else "多"}选，截止时间: ${dateFormat.format(deadline)}"
        //投票人数
        val voteNum = view?.findViewById(R.id.tv_total_vote) as TextView?

        val one = vote?.options?.get(0)
        val two = vote?.options?.get(1)

        // A voted option gets the left or right selected background; otherwise the background is
        // cleared so a recycled row shows no stale highlight.
        if (one?.voted == true) {
            tvOptionOne?.setBackgroundResource(R.drawable.shape_vote_pk_left_select_bg)
        } else {
            tvOptionOne?.setBackgroundResource(0)
        }
        if (two?.voted == true) {
            tvOptionTwo?.setBackgroundResource(R.drawable.shape_vote_pk_right_select_bg)
        } else {
            tvOptionTwo?.setBackgroundResource(0)
        }
        tvOptionOne?.text = one?.text?:""
        tvOptionTwo?.text = two?.text?:""

        // While voting is open the result block and participant count are hidden and the two vote
        // buttons are shown.
        if (vote?.canvote == true) {
            //可投票
            flVoteResultTwo?.visibility = View.GONE
            voteNum?.visibility = View.GONE
            view?.findViewById<ViewStub>(R.id.vs_vote_two_vote)?.inflate()
            llVoteOptionTwo = view?.findViewById(R.id.ll_vote_option_two)
            llVoteOptionTwo?.visibility = View.VISIBLE
            view?.findViewById<TextView?>(R.id.tv_vote_one)?.setOnClickListener {
                // Sends the vote with a single option id as text; a missing option id is sent as
                // the string "null".
                mListener?.onOptionVote(it, vote!!.relateid, one?.id.toString(), feedId?:"")
            }
            view?.findViewById<TextView?>(R.id.tv_vote_two)?.setOnClickListener {
                mListener?.onOptionVote(it, vote!!.relateid, two?.id.toString(), feedId?:"")
            }
        } else {
            //不可投票，展示结果
            voteNum?.visibility = View.VISIBLE
            voteNum?.text = "${vote?.people}人参与"
            bindTwoOptionResult(vote)
        }
    }

    /**
     * Hides the two-option layout in case this recycled view last showed a two-option vote.
     */
    private fun bindMoreOptionVote(vote: VoteFeed?) {
        llVoteTwo?.visibility = View.GONE
        view?.findViewById<ViewStub>(R.id.vs_vote_more_layout)?.inflate()
        llVoteMore = view?.findViewById(R.id.ll_vote_more)
        llVoteMore?.visibility = View.VISIBLE
        tvNote = view?.findViewById(R.id.tv_vote) as TextView?
        tvNote?.isEnabled = false

        // One params object is shared by every option row added below; its margins are set before
        // any row is added.
        val lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        lp.topMargin = 0
        lp.bottomMargin = DisplayUtils.dpToPx(VOTE_PADDING_DP)
        if (style == STYLE_NORMAL) {
            lp.rightMargin = 0
            llVoteMore?.setPadding(0, 0, 0, DisplayUtils.dpToPx(VOTE_PADDING_DP))
            tvNote?.setBackgroundResource(R.drawable.vote_btn_selector)
        } else {
            // Forwarded covers reserve twice the forward padding on the right, as padding of the
            // container and as right margin of each row.
            llVoteMore?.setPadding(0, 0, forwardCoverPadding * 2, DisplayUtils.dpToPx(VOTE_PADDING_DP))
            lp.rightMargin = forwardCoverPadding * 2
            tvNote?.setBackgroundResource(R.drawable.vote_btn_forword_selector)
        }

        llMoreOption = view?.findViewById(R.id.ll_vote_more_option_vote)
        llMoreOptionResult = view?.findViewById(R.id.ll_vote_more_option_result)

        val deadline = (vote?.endtime?:0)*1000
        view?.findViewById<TextView>(R.id.tv_more_deadline)?.text = "${if(vote?.multi == 1) "单" else "多"}选，截止时间: ${dateFormat.format(deadline)}"
        //投票人数
        val voteNum = view?.findViewById(R.id.tv_more_total_vote) as TextView?
        if (vote?.canvote == true) {
            //可投票
            tvNote?.visibility = View.VISIBLE

            llMoreOptionResult?.visibility = View.GONE
            llMoreOption?.visibility = View.VISIBLE
            voteNum?.visibility = View.GONE

            tvNote?.setOnClickListener {
                mListener?.onOptionVote(it, vote!!.relateid, getSelectedOptionsString(), feedId?:"")
            }

            // Rows are rebuilt on every bind, so old rows and their click listeners are dropped.
            llMoreOption?.removeAllViews()
            var i = 0
            val size = vote?.options?.size?:0
            while (i < size) {
                val optionVoteView = LayoutInflater.from(context).inflate(R.layout.item_vote_option, null)
                optionVoteView.setBackgroundResource(if (style == STYLE_NORMAL) R.drawable.shape_vote_option_bg else R.drawable.shape_vote_forword_option_bg)
                val tvOption = optionVoteView.findViewById(R.id.tv_option) as TextView
                val ivOption = optionVoteView.findViewById(R.id.iv_option) as ImageView
                optionVoteView.layoutParams = lp
                tvOption.text = vote?.options?.get(i)?.text?:""
                llMoreOption?.addView(optionVoteView)
                // Options already flagged as selected are marked and their ids put back into
                // selectOption, which bind cleared beforehand.
                if (vote?.options?.get(i)?.isSelected == true) {
                    ivOption.isSelected = true
                    val selectOption = vote?.options?.get(i)
                    val optionId = selectOption?.id?:0
                    this.selectOption.add(optionId)
                }
                val index = i
                // index is captured so the listener keeps this row's position after the loop moves
                // on.
                optionVoteView.setOnClickListener {
                    // While the vote is collapsed and still, a tap on any row expands instead of
                    // changing the selection.
                    if (showMoreView?.visibility == View.VISIBLE && !animating) {
                        onShowMoreClicked()
                    } else {
                        val multi = vote?.multi?:1
                        val isSelected = ivOption.isSelected
                        val option = vote.options?.get(index)
                        val id = vote.options?.get(index)?.id ?: 0

                        // Blocks a new pick only in multi-choice votes at the limit: with multi 3
                        // and three ids chosen, tapping a fourth shows the toast and changes
                        // nothing, while deselecting still works.
                        if (!isSelected && this.selectOption.size >= multi && multi != 1) {
                            //多选题最多只能选multi个
                            ToastUtils.showToast(context, "最多选择${multi}项")
                        } else {
                            if (ivOption.isSelected) {
                                option?.isSelected = false
                                ivOption.isSelected = false
                                this.selectOption.remove(id)
                            } else {
                                // Single choice: the earlier pick is cleared in the model, in its
                                // row icon and in the list before the new one is added, so at most
                                // one id remains.
                                if (multi == 1) {
                                    if (this.selectOption.size > 0) {
                                        val index = vote.getOptionIndexById(this.selectOption[0])
                                        vote.options?.get(index)?.isSelected = false
                                        val childAt = llMoreOption?.getChildAt(index)
                                        childAt?.findViewById<ImageView?>(R.id.iv_option)?.isSelected = false
                                    }
                                    this.selectOption.clear()
                                }
                                option?.isSelected = true
                                ivOption.isSelected = true
                                this.selectOption.add(id)
                            }
                        }
                        // The submit button is enabled only while at least one option is chosen.
                        tvNote?.isEnabled = this.selectOption.size > 0
                    }
                }
                i++
            }
            // Sets the initial enabled state from the restored selections.
            tvNote?.isEnabled = selectOption.size > 0
        } else {
            // Result rows get a top margin as well, through the shared params passed on.
            lp.topMargin = DisplayUtils.dpToPx(VOTE_PADDING_DP)
            voteNum?.visibility = View.VISIBLE
            voteNum?.text = "${vote?.people}人参与"
            bindMoreOptionResult(vote, lp)
        }
    }

    /**
     * Option ids picked in the list layout, in the order they were chosen.
     */
    private var selectOption = ArrayList<Int>()
    /**
     * Replaces the list reference itself, so later clicks change the list the caller passed in.
     */
    fun setSelectOption(optionList: ArrayList<Int>) {
        this.selectOption = optionList
    }

    /**
     * Returns the live list, not a copy.
     */
    fun getSelectOption() : ArrayList<Int> {
        return selectOption
    }
    /**
     * Joins the chosen ids with commas, for example [3, 7] gives "3,7"; no selection gives an
     * empty string.
     */
    private fun getSelectedOptionsString() : String {
        val sb = StringBuilder()
        for (i in selectOption.indices) {
            sb.append(selectOption[i])
            sb.append(",")
        }
        // Drops the trailing comma added after the last id.
        val id = if (sb.isNotEmpty()) {
            sb.substring(0, sb.length - 1)
        } else {
            ""
        }
        return id
    }

    /**
     * Hides the two vote buttons in case they were shown on an earlier bind.
     */
    private fun bindTwoOptionResult(vote: VoteFeed?) {
        llVoteOptionTwo?.visibility = View.GONE
        view?.findViewById<ViewStub>(R.id.vs_vote_two_result)?.inflate()
        flVoteResultTwo = view?.findViewById(R.id.fl_vote_result_two)
        flVoteResultTwo?.visibility = View.VISIBLE
        val progressBar = view?.findViewById(R.id.pb_vote) as ProgressBar?
        val progress1 = vote?.options?.get(0)?.percent?:0
        val num1 = vote?.options?.get(0)?.num?:0
        val num2 = vote?.options?.get(1)?.num?:0
        // A single bar shows both sides: its progress is the first option's percent, and the rest
        // of the bar stands for the second option.
        progressBar?.progress = progress1
        view?.findViewById<TextView?>(R.id.tv_vote_one_rate)?.text = "${num1}票"
        view?.findViewById<TextView?>(R.id.tv_vote_two_rate)?.text = "${num2}票"
    }

    /**
     * Rebuilds one result row per option, using the layout params prepared by bindMoreOptionVote.
     */
    private fun bindMoreOptionResult(vote: VoteFeed?, lp: LinearLayout.LayoutParams) {
        tvNote?.visibility = View.GONE
        llMoreOption?.visibility = View.GONE
        llMoreOptionResult?.visibility = View.VISIBLE
        llMoreOptionResult?.removeAllViews()

        var i = 0
        val size = vote?.options?.size?:0
        while (i < size) {
            val optionResultView = LayoutInflater.from(context).inflate(R.layout.item_vote_more_result, null)
            optionResultView.layoutParams = lp
            val option = vote?.options?.get(i)
            val progressBar = optionResultView.findViewById(R.id.pb_vote) as ProgressBar
            // The bar drawable follows the cover style so forwarded results match the forward
            // background.
            progressBar.progressDrawable = context.resources.getDrawable(if (style == STYLE_NORMAL) R.drawable.layer_vote_more_option_progress else R.drawable.layer_vote_more_forword_option_progress)
            progressBar.progress = option?.percent?: 0
            (optionResultView.findViewById(R.id.tv_option) as TextView).text = option?.text?:""
            (optionResultView.findViewById(R.id.iv_vote) as ImageView).visibility = if (option?.voted == true) View.VISIBLE else View.GONE
            (optionResultView.findViewById(R.id.tv_vote_rate) as TextView).text = "${option?.num?:0}票"

            llMoreOptionResult?.addView(optionResultView)
            i++
        }
    }

    /**
     * Own height depends on the vote state: the full content, a collapsed height, or an animated
     * height between them.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        measureChild(view, widthMeasureSpec, heightMeasureSpec)
        measureChild(showMoreView, widthMeasureSpec, heightMeasureSpec)

        var icvHeight = 0
        if (icvVoteImage != null && icvVoteImage?.visibility == View.VISIBLE) {
            measureChild(icvVoteImage, widthMeasureSpec, heightMeasureSpec)
            icvHeight = icvVoteImage?.measuredHeight?:0
        }

        if (this.llVoteMore != null && llVoteMore?.visibility == View.VISIBLE) {
            measureChild(llVoteMore, widthMeasureSpec, heightMeasureSpec)
        }

        if (this.llMoreOption != null && llMoreOption?.visibility == View.VISIBLE) {
            measureChild(llMoreOption, widthMeasureSpec, heightMeasureSpec)
        }
        if (this.llMoreOptionResult != null && llMoreOptionResult?.visibility == View.VISIBLE) {
            measureChild(llMoreOptionResult, widthMeasureSpec, heightMeasureSpec)
        }


        // Starts from the full content height, which is kept as is once expanded and not
        // animating.
        var totalHeight = view?.measuredHeight?:0
        val showMoreViewHeight = showMoreView?.measuredHeight?:0
        // During expansion the height is max_height while the offset is within the footer height,
        // then grows by the offset beyond it. Example: max_height 500, footer 60, offset 200 gives
        // 500 - 60 + 200 = 640.
        if (vote?.isShowMore == true) {
            if (animating) {
                if (showMoreDv > showMoreView?.measuredHeight?:0) {
                    totalHeight = max_height - (showMoreView?.measuredHeight?:0) + showMoreDv
                } else {
                    totalHeight = max_height
                }
            }
        } else {

            // Two-option votes are never collapsed.
            if (vote?.options?.size == 2) {
                totalHeight = view?.measuredHeight?:0
            } else {

                if (llMoreOptionResult?.visibility == View.VISIBLE) {
                    // Collapsed height is the image height plus the first two rows of whichever
                    // list is visible; missing rows add 0.
                    totalHeight = icvHeight + (0) + (llMoreOptionResult?.getChildAt(0)?.measuredHeight?:0) + (llMoreOptionResult?.getChildAt(1)?.measuredHeight?:0)
                } else {
                    totalHeight = icvHeight + (0) + (llMoreOption?.getChildAt(0)?.measuredHeight?:0) + (llMoreOption?.getChildAt(1)?.measuredHeight?:0)
                }

                // Adds bottom spacing: 12 dp while voting is open, 36 dp when showing results,
                // then room for the footer.
                totalHeight += DisplayUtils.dpToPx(if (vote?.canvote == true) VOTE_PADDING_DP else VOTE_PADDING_DP*3)
                totalHeight += showMoreViewHeight
            }
            // Cached only while collapsed, so the animation keeps growing from the same base.
            max_height = totalHeight
        }

        this.setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), totalHeight)
    }

    /**
     * Places the footer and clips the content to match the height chosen in onMeasure.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var height = view?.measuredHeight?:0
        val showMoreViewHeight = showMoreView?.measuredHeight?:0

        //投票
        if (vote?.isShowMore == true) {
            // The footer slides down by showMoreDv from its collapsed spot and is hidden once the
            // offset exceeds its own height.
            if (animating) {
                //控制span
                if (showMoreDv > showMoreViewHeight) {
                    showMoreView?.visibility = GONE
                } else {
                    showMoreView?.visibility = View.VISIBLE
                    showMoreView?.layout(0, max_height - showMoreViewHeight + showMoreDv,
                            measuredWidth, max_height)
                }
            } else {
                showMoreView?.visibility = GONE
            }
        } else {
            // When content is taller than the collapsed height, the content is cut to end where
            // the footer begins and the footer is pinned to the bottom.
            if (height > max_height) {
                height = max_height - showMoreViewHeight + showMoreDv
                showMoreView?.visibility = View.VISIBLE
                showMoreView?.layout(0, max_height - showMoreViewHeight,
                        measuredWidth, max_height)
            }
        }

        // The content child is placed at the top-left with its measured width and the possibly
        // clipped height.
        view?.run {
            layout(0, 0, view?.measuredWidth?:0, height)
        }
    }

    /**
     * Only expands when the view is shorter than its content; otherwise nothing is hidden and it
     * returns early.
     */
    private fun animateShowMore() {
        val height = view?.measuredHeight?:0
        val showMoreViewHeight = showMoreView?.measuredHeight?:0
        if (measuredHeight >= height) {
            return
        }
        animating = true
        vote?.isShowMore = true
        // Animates up to the hidden part of the content. Example: content 800, view 500, footer 60
        // gives 800 - (500 - 60) = 360, and the final measured height is 500 - 60 + 360 = 800.
        val animator = ValueAnimator.ofInt(0, height - (measuredHeight - showMoreViewHeight))
        animator.duration = ANIMATION_DURATION_MS
        animator.addUpdateListener {
            // Each frame stores the offset and asks for a new measure and layout pass, which read
            // it back.
            showMoreDv = it.animatedValue as Int
            requestLayout()
        }
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(p0: Animator?) {

            }

            // After the last frame, onMeasure keeps the full content height because the vote stays
            // expanded.
            override fun onAnimationEnd(p0: Animator?) {
                animating = false
            }

            override fun onAnimationCancel(p0: Animator?) {

            }

            override fun onAnimationStart(p0: Animator?) {

            }

        })
        animator.start()
    }

    var icvVoteImage : ImageCoverView? = null

    /**
     * Also passes the listener to the image strip found in the constructor.
     */
    fun setListener(listener: Listener) {
        this.mListener = listener
        icvVoteImage?.setListener(listener)
    }

    /**
     * onOptionVote receives the vote's relateid, the option ids as a comma-joined string, and the
     * bound feed id, or an empty string.
     */
    interface Listener : ImageCoverView.Listener {
        fun onOptionVote(view: View, relateId : String, optionIds : String, feedId: String)
        fun onFeedClick(feed: BaseFocusFeed, v : View)
    }

    /**
     * VOTE_PADDING_DP is in dp and converted with DisplayUtils.dpToPx wherever it is used.
     */
    companion object {
        const val TAG = "VoteCoverView"
        const val VOTE_PADDING_DP = 12f
        const val ANIMATION_DURATION_MS = 200L
        const val STYLE_NORMAL = 0
        const val STYLE_FORWARD = 1
    }
}
