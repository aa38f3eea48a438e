package com.bralefen.video.widget

import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * The comment sheet of a dynamic (relate id, type, author): it opens over the detail page and
 * keeps an [OnCommentTotalChangeListener] for the comment total.
 */
class FeedCommentDialogFragment : DialogFragment() {

    interface OnCommentTotalChangeListener {
        fun onCommentTotalChange(total: Int)
    }

    private var totalListener: OnCommentTotalChangeListener? = null
    private var dismissListener: (() -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return TextView(inflater.context).apply {
            gravity = Gravity.CENTER
            text = "评论"
        }
    }

    fun updateArgs(relateId: String, type: String, authorId: String, from: String) {
        arguments = buildArgs(relateId, type, arguments?.getInt(KEY_SOURCE) ?: 0, authorId, from)
    }

    fun setOnCommentTotalChangeListener(listener: OnCommentTotalChangeListener?) {
        totalListener = listener
    }

    fun setDismissListener(listener: () -> Unit) {
        dismissListener = listener
    }

    fun showDialog(manager: FragmentManager) {
        if (!isAdded) {
            show(manager, TAG)
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissListener?.invoke()
    }

    companion object {
        private const val TAG = "FeedCommentDialogFragment"
        private const val KEY_RELATE_ID = "relateid"
        private const val KEY_TYPE = "type"
        private const val KEY_SOURCE = "source"
        private const val KEY_AUTHOR_ID = "author_id"
        private const val KEY_FROM = "from"

        private fun buildArgs(relateId: String, type: String, source: Int, authorId: String, from: String) = Bundle().apply {
            putString(KEY_RELATE_ID, relateId)
            putString(KEY_TYPE, type)
            putInt(KEY_SOURCE, source)
            putString(KEY_AUTHOR_ID, authorId)
            putString(KEY_FROM, from)
        }

        fun newInstance(relateId: String, type: String, source: Int, authorId: String, from: String): FeedCommentDialogFragment {
            return FeedCommentDialogFragment().apply {
                arguments = buildArgs(relateId, type, source, authorId, from)
            }
        }
    }
}
