/*
 * Shows a vote card in a feed and reports votes, shares and card clicks to a Listener. bindFeed
 * resets the per-bind state, styles the background and image cover, then bindVote picks either the
 * two-option layout or the multi-option layout, each inflated from a ViewStub on first use. Each
 * layout has a voting branch when canvote is true and a results branch otherwise. When the feed
 * does not have exactly two options, the card is measured collapsed to the image, the first two
 * rows and an overlaid "more" bar, and expand animates it to the full content height. The feed's
 * isShowMore flag, animating, animatedOffset, totalHeight and whether moreView is visible are the
 * state that the click handlers, onMeasure and onLayout share.
 */
package com.bralefen.feeds.vote

import android.animation.Animator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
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

import androidx.appcompat.content.res.AppCompatResources

import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.bean.feed.ForwardFeed
import com.bralefen.bean.feed.VoteFeed
import com.bralefen.feeds.R
import com.bralefen.feeds.image.ImageCoverView
import com.bralefen.jump.JumpActivityUtils
import com.bralefen.resources.R as ResourcesR
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.LogUtils
import com.bralefen.utils.ToastUtils

import java.text.SimpleDateFormat

class VoteCoverView(context: Context, attrs: AttributeSet) :
    ViewGroup(context, attrs) {

    /**
     * Text of the option or options the user voted for, passed to onFeedShare; the two-option
     * branch sets it on each bind, while the multi-option branch sets it only when some option is
     * marked voted.
     */
    private var votedText: String = ""
    private val locationBgColor = context.resources.getColor(R.color.feed_location_bg)
    private val plainBgColor = context.resources.getColor(ResourcesR.color.feed_card_bg)
    private val itemSpacing = DisplayUtils.getDimensionPixelSize(context, R.dimen.vote_option_spacing)
    private val bottomPadding = DisplayUtils.getDimensionPixelSize(context, R.dimen.vote_result_bottom_padding)
    private val leftPadding = context.resources.getDimensionPixelOffset(R.dimen.feed_image_left_padding)
    /**
     * Used for the deadline label; endtime arrives in seconds and is multiplied by 1000 before
     * formatting, in the default time zone.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm")
    /**
     * Ids of the options currently ticked in the multi-option voting list, in tap order. bindFeed
     * clears it, bindMultiOptions refills it from each option's isSelected flag, toggleOption
     * edits it and joinSelectedIds turns it into the submitted value.
     */
    private val selectedIds = ArrayList<Int>()
    private var style = 0
    private var listener: Listener? = null
    private var voteFeed: VoteFeed? = null
    /**
     * True while the expand animation runs, or when set from outside through setAnimating;
     * onMeasure and onLayout switch to the animated branch only when isShowMore is also true.
     */
    private var animating = false
    /**
     * Current value of the expand animator in pixels, added to the collapsed height during the
     * animation; reset to 0 on each bindFeed.
     */
    private var animatedOffset = 0
    private var currentTime = 0L
    /**
     * Collapsed height worked out by onMeasure while isShowMore is false; the animation grows the
     * card from this value and onLayout uses it to place the more bar.
     */
    private var totalHeight = 0
    /**
     * relateid of the outer feed passed to bindFeed, which can be a ForwardFeed. It is sent as
     * feedId in onVoteSubmit, while the voteid argument comes from the inner VoteFeed.
     */
    private var relateId: String? = ""

    private var contentView: View? = null
    private var imageCover: ImageCoverView? = null
    private var twoOptionLayout: LinearLayout? = null
    private var multiLayout: LinearLayout? = null
    private var optionContainer: LinearLayout? = null
    private var resultContainer: LinearLayout? = null
    private var twoChoiceLayout: LinearLayout? = null
    private var progressLayout: FrameLayout? = null
    private var submitView: TextView? = null
    private var moreView: View? = null
    private var shareText: TextView? = null
    private var twoShareText: TextView? = null


    /**
     * Content is added first and the more bar second, so the bar draws on top of the content's
     * lower edge. Both use MATCH_PARENT width and WRAP_CONTENT height, which measureChild reads
     * from these params.
     */
    init {
        val params = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        contentView = LayoutInflater.from(context).inflate(R.layout.vote_cover_content, null).also {
            addView(it, params)
        }
        moreView = LayoutInflater.from(context).inflate(R.layout.vote_cover_more, null).also {
            addView(it, params)
        }
        moreView?.setOnClickListener { onMoreClick() }
        // Only in effect until the first non-null bindFeed, which replaces this listener with
        // onForwardClick or onContentClick.
        setOnClickListener { onExpandClick() }
        imageCover = contentView?.findViewById(R.id.image_cover)
    }

    /**
     * A visible more bar means the card is collapsed, so the first tap only expands it. Once
     * expanded, a tap opens the feed through the listener, or starts the login screen if no user
     * is logged in. If the context is not an Activity, the tap is dropped.
     */
    private fun onForwardClick(feed: BaseFocusFeed) {
        if (moreView?.visibility == View.VISIBLE) {
            expand()
        } else {
            if (!UserUtilsLite.isLoggedIn()) {
                val activity = context as? Activity ?: return
                JumpActivityUtils.jumpToLogin(activity)
                return
            }
            listener?.onFeedClick(feed, this)
        }
    }

    /**
     * Used for feeds that are not forwards: it expands a collapsed card and does nothing once the
     * card is fully shown.
     */
    private fun onContentClick() {
        if (moreView?.visibility == View.VISIBLE) {
            expand()
        }
    }

    private fun onMoreClick() {
        expand()
    }

    /**
     * Checks the feed's isShowMore flag instead of the more bar's visibility, so it also expands
     * before layout has shown the bar.
     */
    private fun onExpandClick() {
        if (voteFeed?.isShowMore == false) {
            expand()
        }
    }

    /**
     * Assumes options holds at least two entries, since get(0) and get(1) are called directly.
     * ViewStub.inflate removes the stub from the tree, so on a rebind findViewById finds no stub
     * and the views inflated earlier are reused.
     */
    private fun bindTwoOptions(feed: VoteFeed?) {
        multiLayout?.visibility = GONE
        contentView?.findViewById<ViewStub>(R.id.stub_vote_two)?.inflate()
        twoShareText = contentView?.findViewById(R.id.tv_vote_two_share)
        twoOptionLayout = contentView?.findViewById(R.id.vote_two_layout)
        twoOptionLayout?.visibility = VISIBLE
        val firstTextView = contentView?.findViewById<TextView>(R.id.tv_vote_first_option)
        val secondTextView = contentView?.findViewById<TextView>(R.id.tv_vote_second_option)
        val endTime = (feed?.endtime ?: 0L) * 1000
        contentView?.findViewById<TextView>(R.id.tv_vote_two_deadline)?.also {
            // multi equal to 1 picks the single-choice label; any other value, including null,
            // picks the multiple-choice label.
            val multiSelect = if (feed?.multi == 1) {
                "单"
            } else {
                "多"
            }
            it.text = "${multiSelect}选，截止时间: ${dateFormat.format(endTime)}"
        }
        val peopleText = contentView?.findViewById<TextView>(R.id.tv_vote_two_people)
        val firstOption = feed?.options?.get(0)
        val secondOption = feed?.options?.get(1)
        // Resource 0 clears the background, so a recycled view does not keep the voted highlight
        // from an earlier feed.
        firstTextView?.setBackgroundResource(if (firstOption?.voted == true) R.drawable.bg_vote_first_voted else 0)
        secondTextView?.setBackgroundResource(if (secondOption?.voted == true) R.drawable.bg_vote_second_voted else 0)
        setTextAdaptive(firstTextView, firstOption?.text)
        setTextAdaptive(secondTextView, secondOption?.text)
        // Voting branch: hides any result bar and share link left from a previous bind and shows
        // two buttons, each submitting just its own option id.
        if (feed?.canvote == true) {
            progressLayout?.visibility = GONE
            twoShareText?.visibility = GONE
            peopleText?.visibility = GONE
            contentView?.findViewById<ViewStub>(R.id.stub_vote_two_choice)?.inflate()
            twoChoiceLayout = contentView?.findViewById(R.id.vote_two_choice_layout)
            twoChoiceLayout?.visibility = VISIBLE
            contentView?.findViewById<TextView>(R.id.tv_vote_first_button)?.setOnClickListener {
                if (!UserUtilsLite.isLoggedIn()) {
                    val activity = context as? Activity ?: return@setOnClickListener
                    JumpActivityUtils.jumpToLogin(activity)
                    return@setOnClickListener
                }
                listener?.onVoteSubmit(it, feed.relateid, "${firstOption?.id}", relateId ?: "")
            }
            contentView?.findViewById<TextView>(R.id.tv_vote_second_button)?.setOnClickListener {
                if (!UserUtilsLite.isLoggedIn()) {
                    val activity = context as? Activity ?: return@setOnClickListener
                    JumpActivityUtils.jumpToLogin(activity)
                    return@setOnClickListener
                }
                listener?.onVoteSubmit(it, feed.relateid, "${secondOption?.id}", relateId ?: "")
            }
        } else {
            // Results branch: the share link shows only for a logged-in user while the deadline is
            // still later than currentTime, which bindVote captured.
            peopleText?.visibility = VISIBLE
            peopleText?.text = "${feed?.people}人参与"
            if (UserUtilsLite.isLoggedIn() && endTime > currentTime) {
                twoShareText?.visibility = VISIBLE
                LogUtils.d("kzq", "tvVoteTwoShare------111111111" + feed?.author?.nickname + "-----endTime:" + endTime + "---currentTimeMillis:" + currentTime)
            } else {
                twoShareText?.visibility = View.GONE
                LogUtils.d("kzq", "tvVoteTwoShare------000000000" + feed?.author?.nickname + "-----endTime:" + endTime + "---currentTimeMillis:" + currentTime)
            }
            // When the first option is not marked voted, the second option's text is used whatever
            // its own voted flag says.
            val voted = firstOption?.voted == true
            votedText = (if (voted) {
                firstOption?.text
            } else {
                secondOption?.text
            }) ?: ""
            twoShareText?.setOnClickListener {
                if (!UserUtilsLite.isLoggedIn()) {
                    val activity = context as? Activity ?: return@setOnClickListener
                    JumpActivityUtils.jumpToLogin(activity)
                    return@setOnClickListener
                }
                // Wraps the voted text in double quotes, or passes an empty string when there is
                // none.
                listener?.onFeedShare(feed as BaseFocusFeed, it, if (TextUtils.isEmpty(votedText)) "" else "\"$votedText\"")
            }
            bindResultView(feed)
        }
    }

    /**
     * Shows both options on one bar: progress holds the first option's percent and
     * secondaryProgress the second's, each plus 30, on a scale of 162. For example, 70 and 30
     * percent give 100 and 60, and a tie at 40 percent draws both as 50 plus 30, which is 80.
     */
    private fun bindResultView(feed: VoteFeed?) {
        twoChoiceLayout?.visibility = GONE
        contentView?.findViewById<ViewStub>(R.id.stub_vote_two_result)?.inflate()
        progressLayout = contentView?.findViewById(R.id.vote_two_result_layout)
        progressLayout?.visibility = VISIBLE
        val progressBar = contentView?.findViewById<ProgressBar>(R.id.progress_bar)
        progressBar?.max = 162
        val progress0 = feed?.options?.get(0)?.percent ?: 0
        val progress1 = feed?.options?.get(1)?.percent ?: 0
        val num0 = feed?.options?.get(0)?.num ?: 0
        val num1 = feed?.options?.get(1)?.num ?: 0
        progressBar?.progress = (if (progress0 == progress1) {
            50
        }else{
            progress0
        }) + 30
        progressBar?.secondaryProgress = (if (progress0 == progress1) {
            50
        }else{
            progress1
        }) + 30
        contentView?.findViewById<TextView>(R.id.tv_vote_first_num)?.also {
            it.text = "${num0}票"
        }
        contentView?.findViewById<TextView>(R.id.tv_vote_second_num)?.also {
            it.text = "${num1}票"
        }
    }

    /**
     * The submit button starts disabled and is enabled at the end only if some option is already
     * marked selected, so a rebind keeps earlier picks.
     */
    private fun bindMultiOptions(feed: VoteFeed?) {
        twoOptionLayout?.visibility = View.GONE
        contentView?.findViewById<ViewStub>(R.id.stub_vote_multi)?.inflate()
        multiLayout = contentView?.findViewById(R.id.vote_multi_layout)
        multiLayout?.visibility = VISIBLE
        shareText = contentView?.findViewById(R.id.tv_vote_more_share)
        submitView = contentView?.findViewById(R.id.tv_vote_submit)
        submitView?.isEnabled = false
        optionContainer = contentView?.findViewById(R.id.vote_option_container)
        resultContainer = contentView?.findViewById(R.id.vote_result_container)
        val endTime = (feed?.endtime ?: 0L) * 1000
        contentView?.findViewById<TextView>(R.id.tv_vote_multi_deadline)?.also {
            val multiSelect = if (feed?.multi == 1) "单" else "多"
            it.text = "${multiSelect}选，截止时间: ${dateFormat.format(endTime)}"
        }
        val peopleText = contentView?.findViewById<TextView>(R.id.tv_vote_multi_people)
        val selectedIcon = AppCompatResources.getDrawable(context, R.drawable.ic_vote_option_selected)
        val normalIcon = AppCompatResources.getDrawable(context, R.drawable.ic_vote_option_normal)
        if (feed?.canvote == true) {
            submitView?.visibility = VISIBLE
            resultContainer?.visibility = GONE
            optionContainer?.visibility = VISIBLE
            peopleText?.visibility = GONE
            shareText?.visibility = GONE
            submitView?.setOnClickListener {
                onSubmitClick(feed, it)
            }

            // Clearing the rows before rebuilding keeps each child index equal to its option
            // index, which toggleOption relies on when it resets the old row in single-choice
            // mode.
            optionContainer?.removeAllViews()
            val optionCount = feed.options?.size ?: 0
            for (index in 0..<optionCount) {
                val optionView = LayoutInflater.from(context).inflate(R.layout.vote_option_item, null)
                val textView = optionView.findViewById<TextView>(R.id.tv_option_text)
                // The check view is cast to TextView, so the row layout must declare
                // tv_option_check as a TextView; its left compound drawable shows the state.
                val icon = optionView.findViewById<View>(R.id.tv_option_check)
                textView.text = feed.options?.get(index)?.text ?: ""
                optionContainer?.addView(optionView)
                val option = feed.options?.get(index)
                if (option?.isSelected == true) {
                    (icon as TextView).setCompoundDrawablesWithIntrinsicBounds(selectedIcon, null, null, null)
                    val optionId = option.id ?: 0
                    selectedIds.add(optionId)
                } else {
                    (icon as TextView).setCompoundDrawablesWithIntrinsicBounds(normalIcon, null, null, null)
                }
                optionView.setOnClickListener {
                    toggleOption(feed, index, icon, normalIcon, selectedIcon)
                }
            }
            submitView?.isEnabled = selectedIds.size > 0
        } else {
            peopleText?.visibility = VISIBLE
            peopleText?.text = "${feed?.people}人参与"
            if (UserUtilsLite.isLoggedIn() && endTime > currentTime) {
                shareText?.visibility = VISIBLE
                LogUtils.d("kzq", "tvVoteMoreShare------111111111" + feed?.author?.nickname + "-----endTime:" + endTime + "---currentTimeMillis:" + currentTime)
            } else {
                shareText?.visibility = View.GONE
                LogUtils.d("kzq", "tvVoteMoreShare------000000000" + feed?.author?.nickname + "-----endTime:" + endTime + "---currentTimeMillis:" + currentTime)

            }
            // Joins every voted option's text in list order. For example, voted options A and C
            // give "A" 、"C", each in double quotes.
            val optionCount = feed?.options?.size ?: 0
            var haveVoted = false
            for (index in 0 ..< optionCount) {
                val option = feed?.options?.get(index)
                if (option?.voted == true) {
                    if (haveVoted) {
                        votedText = votedText + " 、\"" + option.text + "\""
                    }else {
                        votedText = "\"" + option.text +  "\""
                        haveVoted = true
                    }
                }
            }
            shareText?.setOnClickListener {
                if (!UserUtilsLite.isLoggedIn()) {
                    val activity = context as? Activity ?: return@setOnClickListener
                    JumpActivityUtils.jumpToLogin(activity)
                    return@setOnClickListener
                }
                listener?.onFeedShare(feed as BaseFocusFeed, it, votedText)
            }
            bindResultList(feed)
        }
    }

    /**
     * Builds one row per option: the bar shows the option's percent, and voted rows get the voted
     * drawable and a visible tick.
     */
    private fun bindResultList(feed: VoteFeed?) {
        submitView?.visibility = GONE
        optionContainer?.visibility = GONE
        resultContainer?.visibility = VISIBLE
        resultContainer?.removeAllViews()
        val optionCount = feed?.options?.size ?: 0
        for (index in 0 ..< optionCount) {
            val option = feed?.options?.get(index)
            val optionView = LayoutInflater.from(context).inflate(R.layout.vote_result_item, null)
            val progressBar = optionView.findViewById<ProgressBar>(R.id.progress_bar)
            val tickView = optionView.findViewById<ImageView>(R.id.iv_voted_tick)
            progressBar.progress = option?.percent ?: 0
            if (option?.voted == true) {
                progressBar.progressDrawable = AppCompatResources.getDrawable(context, R.drawable.progress_vote_voted)
                tickView.visibility = VISIBLE
            } else {
                progressBar.progressDrawable = AppCompatResources.getDrawable(context, R.drawable.progress_vote_normal)
                tickView.visibility = GONE
            }
            optionView.findViewById<TextView>(R.id.tv_option_text).text =  option?.text ?: ""
            optionView.findViewById<TextView>(R.id.tv_option_num).text = "${option?.num ?: 0}票"
            resultContainer?.addView(optionView)
        }
    }

    /**
     * A null feed leaves the view unchanged. Requires realFeed to be a VoteFeed, since the cast
     * throws otherwise. Animation and selection state are reset before bindVote, which adds to
     * selectedIds. The more bar starts hidden, and onLayout shows it if the content is taller than
     * the collapsed height.
     */
    fun bindFeed(feed: BaseFocusFeed?, style: Int) {
        if (feed == null) {
            return
        }
        animatedOffset = 0
        this.style = style
        moreView?.visibility = View.GONE
        totalHeight = 0
        selectedIds.clear()
        relateId = feed.relateid
        voteFeed = feed.realFeed as VoteFeed
        // Style 0 uses the plain background with no left inset on the image. Any other style uses
        // the location color when the feed has a location, the card drawable otherwise, and
        // leftPadding on the image.
        if (style == 0) {
            setBackgroundColor(plainBgColor)
            imageCover?.setPadding(0, imageCover?.paddingTop ?: 0, imageCover?.paddingRight ?: 0, imageCover?.paddingBottom ?: 0)
        } else {
            if (feed.hasLocation()) {
                setBackgroundColor(locationBgColor)
            } else {
                setBackgroundResource(R.drawable.bg_feed_card)
            }
            imageCover?.setPadding(leftPadding, imageCover?.paddingTop ?: 0, imageCover?.paddingRight ?: 0, imageCover?.paddingBottom ?: 0)
        }
        val imageCount = voteFeed?.vote_images?.size ?: 0
        if (imageCount > 0) {
            imageCover?.visibility = VISIBLE
            imageCover?.setFeed(feed)
        }else{
            imageCover?.visibility = GONE
        }
        bindVote(voteFeed)
        // Replaces the click listener on every bind, so a forward opens the feed once the card is
        // expanded, while other feeds only expand.
        if (feed is ForwardFeed) {
            setOnClickListener {
                onForwardClick(feed)
            }
        } else {
            setOnClickListener {
                onContentClick()
            }
        }
    }

    /**
     * Refreshes currentTime for the deadline checks. optionnum 2 selects the two-option layout;
     * any other value, and a null feed, go to the multi-option layout, whose results branch treats
     * null as zero options. Unlike bindFeed, it does not clear selectedIds or the animation state.
     */
    fun bindVote(feed: VoteFeed?) {
        currentTime = System.currentTimeMillis()
        if (feed == null) {
            bindMultiOptions(feed)
            return
        }
        when (feed.optionnum) {
            2 -> {
                bindTwoOptions(feed)
            }
            else -> {
                bindMultiOptions(feed)
            }
        }
    }

    /**
     * While the card is collapsed and not animating, a tap only expands it. multi defaults to 1,
     * meaning single choice, and in that mode a new pick replaces the old one. For any other
     * value, it is the cap: with multi 3 and three ids selected, tapping a fourth unselected
     * option shows a toast and changes nothing.
     */
    private fun toggleOption(feed: VoteFeed, index: Int, icon: View, normalIcon: Drawable?, selectedIcon: Drawable?) {
        if (moreView?.visibility == VISIBLE && !animating) {
            expand()
            return
        }
        val multi = feed.multi ?: 1
        val option = feed.options?.get(index)
        val selected = option?.isSelected ?: false
        val optionId = feed.options?.get(index)?.id ?: 0
        if (!selected && selectedIds.size >= multi && multi != 1) {
            ToastUtils.show(context, "最多选择${multi}项")
        } else if (option?.isSelected == true) {
            option.isSelected = false
            (icon as TextView).setCompoundDrawablesWithIntrinsicBounds(normalIcon, null, null, null)
            // remove with an Int element removes that id by value, not by position.
            selectedIds.remove(optionId)
        } else {
            // 如果是单选
            if (multi == 1 && selectedIds.size > 0) {
                // In single choice the list holds at most one id. Its row is found by the option's
                // index, which matches the child index in optionContainer, and its icon is reset
                // before the list is cleared.
                val selectedId = selectedIds[0]
                val selectedIndex = feed.getOptionIndexById(selectedId)
                feed.options?.get(selectedIndex)?.isSelected = false
                optionContainer?.getChildAt(selectedIndex)?.also { optionView ->
                    optionView.findViewById<TextView>(R.id.tv_option_check)?.setCompoundDrawablesWithIntrinsicBounds(
                        normalIcon,
                        null,
                        null,
                        null
                    )
                }
                selectedIds.clear()
            }
            option?.isSelected = true
            (icon as TextView).setCompoundDrawablesWithIntrinsicBounds(selectedIcon, null, null, null)
            selectedIds.add(optionId)
        }
        // Submit is enabled only while at least one option is ticked.
        submitView?.isEnabled = selectedIds.size > 0
    }

    private fun expand() {
        animateExpand()
    }

    /**
     * Does nothing when the card already shows all of its content. Otherwise it sets isShowMore on
     * the feed object, so a later bind of the same feed stays expanded. It then animates from 0 to
     * the height still hidden under the bar, requesting layout on each frame. For example, with
     * content 900, collapsed height 500 and bar 60, the target is 460, and onMeasure grows the
     * card from 500 to 460 + 440 = 900.
     */
    private fun animateExpand() {
        val contentHeight = contentView?.measuredHeight ?: 0
        val moreHeight = moreView?.measuredHeight ?: 0
        if (measuredHeight >= contentHeight) {
            return
        }
        animating = true
        voteFeed?.isShowMore = true
        val valueAnimator = ValueAnimator.ofInt(0, contentHeight - (measuredHeight - moreHeight))
        valueAnimator.duration = 200
        valueAnimator.addUpdateListener { animator ->
            animatedOffset = animator.animatedValue as Int
            requestLayout()
        }
        valueAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                animating = false
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
        valueAnimator.start()
    }

    /**
     * Joins ids in tap order with commas, for example [3, 7] becomes "3,7"; an empty list gives an
     * empty string.
     */
    private fun joinSelectedIds(): String {
        val builder = StringBuilder()
        for ((index, id) in selectedIds.withIndex()) {
            builder.append(selectedIds[index])
            builder.append(",")
        }
        val result = if (builder.isNotEmpty() && builder.isNotEmpty()) {
            builder.substring(0, builder.length - 1)
        } else {
            ""
        }
        return result
    }

    /**
     * Nested views inside contentView are measured again against this view's specs, so the image
     * height and the first two rows of the visible container are current for the collapsed
     * calculation below. The width is always the size of the width spec.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        measureChild(contentView, widthMeasureSpec, heightMeasureSpec)
        measureChild(moreView, widthMeasureSpec, heightMeasureSpec)
        val imageHeight = if (imageCover?.visibility == VISIBLE) {
            measureChild(imageCover, widthMeasureSpec, heightMeasureSpec)
            imageCover?.measuredHeight ?: 0
        } else {
            0
        }
        if (multiLayout?.visibility == VISIBLE) {
            measureChild(multiLayout, widthMeasureSpec, heightMeasureSpec)
        }
        if (optionContainer?.visibility == VISIBLE) {
            measureChild(optionContainer, widthMeasureSpec, heightMeasureSpec)
        }
        if (resultContainer?.visibility == VISIBLE) {
            measureChild(resultContainer, widthMeasureSpec, heightMeasureSpec)
        }
        val contentHeight = contentView?.measuredHeight ?: 0
        val moreHeight = moreView?.measuredHeight ?: 0
        val height: Int
        if (voteFeed?.isShowMore == true) {
            // 展开时
            height = if (animating) {
                val moreHeight = moreView?.measuredHeight ?: 0
                if (animatedOffset > moreHeight) {
                    animatedOffset + (totalHeight - moreHeight)
                } else {
                    totalHeight
                }
            } else {
                contentHeight
            }
        } else {
            // A feed with exactly two options is never collapsed: the whole content is its height.
            if (voteFeed?.options?.size == 2) {
                height = contentHeight
                totalHeight = contentHeight
            } else {
                val showResult = resultContainer?.visibility == VISIBLE
                val container = if (showResult) {
                    resultContainer
                } else {
                    optionContainer
                }
                val firstChild = container?.getChildAt(0)
                // Only the first two rows of the visible container count toward the collapsed
                // height, with spacing added.
                val secondChild = container?.getChildAt(1)
                // Only the first two options are shown while collapsed
                val spacing = if (voteFeed?.canvote == true) {
                    (if (firstChild != null) {
                        itemSpacing
                    } else {
                        0
                    }) + (if (secondChild != null) {
                        itemSpacing
                    } else {
                        0
                    })
                } else {
                    bottomPadding
                }
                totalHeight = imageHeight + (firstChild?.measuredHeight ?: 0) +
                    (secondChild?.measuredHeight ?: 0) + spacing + moreHeight
                height = totalHeight
            }
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height)
    }

    /**
     * Content is always laid from the top. Its lower edge is only cut when collapsed, and the
     * bar's visibility set here is what the click handlers read as the collapsed state.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        var contentHeight = contentView?.measuredHeight ?: 0
        val moreHeight = moreView?.measuredHeight ?: 0
        if (voteFeed?.isShowMore == true) {
            // During the animation, the more bar slides down and shrinks out of the bottom while
            // the offset is within its height, and is hidden once the offset passes it.
            if (animating) {
                if (animatedOffset > moreHeight) {
                    moreView?.visibility = GONE
                } else {
                    moreView?.visibility = VISIBLE
                    moreView?.layout(
                        0,
                        totalHeight - moreHeight + animatedOffset,
                        measuredWidth,
                        totalHeight
                    )
                }
            } else {
                moreView?.visibility = GONE
            }
        } else {
            // When collapsed, content taller than totalHeight is cut where the bar starts, and the
            // bar fills the last moreHeight pixels. Content that fits leaves the bar as it was.
            if (contentHeight > totalHeight) {
                contentHeight = totalHeight - moreHeight + animatedOffset
                moreView?.visibility = VISIBLE
                moreView?.layout(0, totalHeight - moreHeight, measuredWidth, totalHeight)
            }
        }
        contentView?.also {
            it.layout(0, 0, it.measuredWidth, contentHeight)
        }
    }

    /**
     * While true, toggleOption skips the expand-first step. If isShowMore is also set, onMeasure
     * and onLayout use the animated branch with the current offset.
     */
    fun setAnimating(animating: Boolean) {
        this.animating = animating
    }

    /**
     * Text longer than 24 characters uses 10 and shorter text uses 14; textSize is in sp. Null
     * shows as empty text at 14.
     */
    private fun setTextAdaptive(tv: TextView?, content: String?) {
        tv?.textSize = if ((content?.length ?: 0) > 24) 10f else 14f
        tv?.text = content ?: ""
    }

    /**
     * The same listener is handed to the image cover, so image events reach it through
     * ImageCoverView.Listener.
     */
    fun setListener(listener: Listener) {
        this.listener = listener
        imageCover?.setListener(listener)
    }

    companion object

    interface Listener : ImageCoverView.Listener {
        /**
         * voteid is the vote feed's relateid, options is one option id or comma-joined ids, and
         * feedId is the outer feed's relateid.
         */
        fun onVoteSubmit(v: View, voteid: String, options: String, feedId: String)
        fun onFeedClick(focusFeed: BaseFocusFeed, v: View)
        fun onFeedShare(focusFeed: BaseFocusFeed, v: View, voteContent: String)
    }

    /**
     * Submits the ticked ids as one comma-joined string after a login check. Without a logged-in
     * user it opens login instead, and if the context is not an Activity the tap is dropped.
     */
    private fun onSubmitClick(feed: VoteFeed, clickView: View) {
        if (!UserUtilsLite.isLoggedIn()) {
            val activity = context as? Activity ?: return
            JumpActivityUtils.jumpToLogin(activity)
            return
        }
        listener?.onVoteSubmit(clickView, feed.relateid, joinSelectedIds(), relateId ?: "")
    }
}
