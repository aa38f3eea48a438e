/*
 * Hosts one FeedCommentDetailFragment full screen: start packs the feed and comment keys into
 * intent extras, onCreate reads them back and hands them to the fragment, and the fragment's close
 * request finishes the activity.
 */
package com.bralefen.dynamic

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.bralefen.R
import com.bralefen.base.BaseFragmentActivity
import com.bralefen.video.widget.FeedCommentDetailFragment

class DynamicCommentDetailActivity : BaseFragmentActivity(), FeedCommentDetailFragment.OnToCommentListener {

    override fun onCloseComment(withAnim: Boolean) {
        finish()
    }

    private var commentFragment: FeedCommentDetailFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.dynamic_comment_detail_activity)

        // Without an intent there is nothing to show, so the activity closes before reading any
        // extras.
        var intent = intent ?: run {
            finish()
            return
        }
        // Missing string extras stay null except the last three, which fall back to empty strings;
        // a null style from start is read back as 0.
        val defaultStyle = intent.getIntExtra("style", 0)
        val defaultFeedId = intent.getStringExtra("feed_id_key")
        val defaultFeedType = intent.getStringExtra("feed_type")
        val defaultReviewId = intent.getStringExtra("review_id_key")
        val feedAuthorId = intent.getStringExtra("feed_author_id") ?: ""
        val from = intent.getStringExtra("from") ?: ""
        val scrollId= intent.getStringExtra("scroll_comment_id") ?: ""

        // A fragment already in the container, such as one restored after recreation, is reused so
        // a second copy is not stacked; the extras then only matter when a new instance is made.
        commentFragment = supportFragmentManager.findFragmentById(R.id.comment_detail_container)
                as? FeedCommentDetailFragment ?: FeedCommentDetailFragment.newInstance(
            defaultStyle,
            defaultFeedId,
            defaultFeedType,
            defaultReviewId,
            feedAuthorId,
            from,
            scrollId
        )
        commentFragment?.setOnToCommentListener(this)
        // The fragment is told it runs inside this activity.
        commentFragment?.setInActivity(true)
        val framentTransaction = supportFragmentManager.beginTransaction()
        // commitNow adds the fragment at once, and the isAdded check keeps a reused fragment from
        // being added twice.
        if (!commentFragment!!.isAdded) {
            framentTransaction.add(R.id.comment_detail_container, commentFragment!!).commitNow()
        }
    }

    companion object {

        @JvmStatic
        fun start(
            context: Context, style: Int?, feedId: String?, feedType: String?,
            reviewFirstId: String?, feedAuthorId: String?, from: String = "" , scrollCommentId: String = ""
        ) {
            val intent = Intent()
            intent.putExtra("style", style)
            intent.putExtra("feed_id_key", feedId)
            intent.putExtra("feed_type", feedType)
            intent.putExtra("review_id_key", reviewFirstId)
            intent.putExtra("feed_author_id", feedAuthorId)
            intent.putExtra("from", from)
            intent.putExtra("scroll_comment_id", scrollCommentId)
            intent.setClass(context, DynamicCommentDetailActivity::class.java)
            context.startActivity(intent)
        }


    }


}
