package com.bralefen.video.widget

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bralefen.R
import com.bralefen.bean.comment.ErrorFailure
import com.bralefen.bean.comment.FeedCommentItem
import com.bralefen.bean.comment.FeedCommentItemList
import com.bralefen.dynamic.CommentActionListener
import com.bralefen.dynamic.DynamicCommentUseCase
import com.bralefen.kotlin.Failure
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelAdapterRequest
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.ToastUtils

/**
 * The comments of a feed (REPLY/COMMENTS) with a box to add one: an empty comment is refused with
 * its message; the writer of a comment (or of the feed) deletes it with a long press. Closing the
 * panel is the host's (onCloseComment).
 */
class FeedCommentDetailFragment : Fragment(), CommentActionListener {

    interface OnToCommentListener {
        fun onCloseComment(withAnim: Boolean)
    }

    companion object {
        private const val KEY_STYLE = "style"
        private const val KEY_FEED_ID = "feed_id"
        private const val KEY_FEED_TYPE = "feed_type"
        private const val KEY_REVIEW_ID = "review_id"
        private const val KEY_FEED_AUTHOR_ID = "feed_author_id"
        private const val KEY_FROM = "from"
        private const val KEY_SCROLL_ID = "scroll_comment_id"

        @JvmStatic
        fun newInstance(
            style: Int, feedId: String?, feedType: String?, reviewId: String?, feedAuthorId: String,
            from: String, scrollId: String
        ): FeedCommentDetailFragment = FeedCommentDetailFragment().apply {
            arguments = Bundle().apply {
                putInt(KEY_STYLE, style)
                putString(KEY_FEED_ID, feedId)
                putString(KEY_FEED_TYPE, feedType)
                putString(KEY_REVIEW_ID, reviewId)
                putString(KEY_FEED_AUTHOR_ID, feedAuthorId)
                putString(KEY_FROM, from)
                putString(KEY_SCROLL_ID, scrollId)
            }
        }
    }

    private var listener: OnToCommentListener? = null
    private var inActivity = false
    private val useCase = DynamicCommentUseCase()
    private val comments = mutableListOf<FeedCommentItem>()
    private var total = 0

    private var countView: TextView? = null
    private var listView: LinearLayout? = null
    private var emptyView: View? = null
    private var inputView: EditText? = null

    private val feedId: String get() = arguments?.getString(KEY_FEED_ID).orEmpty()
    private val feedAuthorId: String get() = arguments?.getString(KEY_FEED_AUTHOR_ID).orEmpty()

    fun setOnToCommentListener(listener: OnToCommentListener?) {
        this.listener = listener
    }

    /** The panel fills an activity of its own (it closes without the slide-out animation). */
    fun setInActivity(inActivity: Boolean) {
        this.inActivity = inActivity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_feed_comment_detail, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        countView = view.findViewById(R.id.comment_count)
        listView = view.findViewById(R.id.comment_list)
        emptyView = view.findViewById(R.id.comment_empty)
        inputView = view.findViewById(R.id.comment_input)
        view.findViewById<View>(R.id.comment_close).setOnClickListener { listener?.onCloseComment(!inActivity) }
        view.findViewById<View>(R.id.comment_send).setOnClickListener { send() }
        useCase.setListener(this)
        loadComments()
    }

    private fun loadComments() {
        val request = ModelAdapterRequest<FeedCommentItemList>(0, HttpConstant.REPLY.COMMENTS)
        request.setParser(FeedCommentItemList.FeedCommentParser())
        request.addGetParameter("relate_id", feedId)
        request.addGetParameter("offset", "")
        request.addGetParameter("direct", "1")
        request.setListener(object : ModelRequestListener<FeedCommentItemList> {
            override fun onAsyncResponse(bean: FeedCommentItemList?) {}

            override fun onFailure(e: HttpError?, errno: Int, msg: String?, response: FeedCommentItemList?) {
                showComments()
            }

            override fun onResponse(data: FeedCommentItemList?) {
                comments.clear()
                data?.comments_first?.let { comments.addAll(it) }
                total = maxOf(data?.total ?: 0, comments.size)
                showComments()
            }
        })
        HttpClient.executeAsync(request)
    }

    private fun send() {
        val content = inputView?.text?.toString()?.trim().orEmpty()
        if (content.isEmpty()) {
            ToastUtils.showToast(context, getString(R.string.comment_empty_tip))
            return
        }
        useCase.addComment(AddCommentRequestParam(feedId, content, arguments?.getString(KEY_REVIEW_ID).orEmpty()))
    }

    private fun showComments() {
        val list = listView ?: return
        if (!isAdded) return
        countView?.text = getString(R.string.comment_count, total)
        emptyView?.visibility = if (comments.isEmpty()) View.VISIBLE else View.GONE
        list.removeAllViews()
        val inflater = LayoutInflater.from(list.context)
        val me = UserUtilsLite.getUserId().orEmpty()
        for (comment in comments) {
            val row = inflater.inflate(R.layout.item_feed_comment, list, false)
            row.findViewById<TextView>(R.id.comment_user).text = comment.nickname
            row.findViewById<TextView>(R.id.comment_content).text = comment.content
            if (me.isNotEmpty() && (me == comment.uid || me == feedAuthorId)) {
                row.setOnLongClickListener {
                    useCase.deleteComment(DeleteCommentRequestParam(feedId, comment))
                    true
                }
            }
            list.addView(row)
        }
    }

    override fun onAddCommentSuccess(comment: FeedCommentItem?) {
        comment ?: return
        comments.add(0, comment)
        total++
        inputView?.setText("")
        showComments()
    }

    override fun onDeleteCommentSuccess(comment: FeedCommentItem?) {
        if (comment != null && comments.remove(comment)) {
            total = maxOf(0, total - 1)
            showComments()
        }
    }

    override fun onFavoriteUpdate(update: CommentFavoriteUpdate) {
    }

    override fun onFavoriteFailure(failure: Failure, comment: CommentFavoriteParam) {
        onFailure(failure)
    }

    override fun onFailure(failure: Failure) {
        if (!isAdded) return
        val msg = (failure as? ErrorFailure)?.msg
        ToastUtils.showToast(context, if (msg.isNullOrEmpty()) getString(R.string.comment_failed) else msg)
    }
}
