/*
 * A rating dialog: the user picks satisfied or unsatisfied, can tick tags, then submits a comment
 * about targetId through P2PVideoHTTPManager. setTags fills SkillTagLayoutAdapter with tag names,
 * and the adapter calls back into collectSelectedTags, which turns the ticked names into ids.
 * Submit stays disabled until one of the two choices is tapped. A satisfied submit sends score "1"
 * at once, while an unsatisfied one first opens CommentUnsatisfyView and sends score "0" with the
 * chosen reason. targetId must be set before submit, because both send paths force it non-null.
 */
package com.bralefen.p2pvideo.view

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.bralefen.R
import com.bralefen.base.CustomBaseDialog
import com.bralefen.p2pvideo.P2PVideoHTTPManager
import com.bralefen.p2pvideo.bean.Tag
import com.bralefen.p2pvideo.widget.TagLayoutBaseAdapter.DataObserverListener
import com.bralefen.p2pvideo.widget.TagLayoutView
import com.bralefen.utils.StringUtils
import com.bralefen.utils.ToastUtils

class CommentView(context: Context) : CustomBaseDialog(context), View.OnClickListener, DataObserverListener {
    lateinit var hostContext: Context;
    private var contentLayout: RelativeLayout? = null
    private var satisfiedText: TextView? = null
    private var unsatisfiedText: TextView? = null
    private var submitText: TextView? = null
    private lateinit var tagLayoutView: TagLayoutView
    private var httpManager: P2PVideoHTTPManager? = null
    private var tags: List<Tag>? = null
    var targetId: String? = null
    /**
     * Ids of the ticked tags; they are joined with commas and sent with the comment.
     */
    lateinit var selectedTagIds: ArrayList<String>
    var selectedTagNames: List<String>? = null
    /**
     * Created on first use and then reused for later unsatisfied submits.
     */
    private var unsatisfyDialog: CommentUnsatisfyView? = null

    private lateinit var skillLayoutAdapter: SkillTagLayoutAdapter

    init {
        hostContext = context
        selectedTagIds = ArrayList()
        initDialog()
    }

    /**
     * Left empty so the back key does not close the dialog; together with
     * setCanceledOnTouchOutside(false), the dialog closes only through a submit path.
     */
    override fun onBackPressed() {
    }

    private fun initDialog() {
        setContentView(R.layout.dialog_comment_view)
        initViews()
    }

    fun initViews() {
        contentLayout = findViewById(R.id.content_layout)
        satisfiedText = findViewById(R.id.satisfied_text)
        unsatisfiedText = findViewById(R.id.unsatisfied_text)
        submitText = findViewById(R.id.submit_text)
        tagLayoutView = findViewById(R.id.tags_layout)
        skillLayoutAdapter = SkillTagLayoutAdapter(hostContext)
        skillLayoutAdapter.setDataObserverListener(this)
        tagLayoutView.setAdapter(skillLayoutAdapter)
        httpManager = P2PVideoHTTPManager()
        satisfiedText?.setOnClickListener(this)
        unsatisfiedText?.setOnClickListener(this)
        submitText?.setOnClickListener(this)
        setCanceledOnTouchOutside(false)
        submitText?.setEnabled(false)
    }

    /**
     * Called by the adapter as its DataObserverListener. With tags A (id "1") and B (id "2") and
     * "B" ticked, selectedTagIds becomes ["2"], sent as "2". An empty selection or an empty tag
     * list returns before the old ids are cleared.
     */
    override fun collectSelectedTags() {
        selectedTagNames = skillLayoutAdapter.getSelectedTags()
        if (selectedTagNames == null || selectedTagNames?.size == 0 || tags == null || tags?.size == 0) {
            return
        }
        selectedTagIds.clear()
        // map each selected tag name to the id of the first tag with that name
        for (tagName in selectedTagNames!!) {
            for (tag in tags!!) {
                if (TextUtils.equals(tagName, tag.name)) {
                    selectedTagIds.add(tag.id)
                    break
                }
            }
        }
    }

    /**
     * Keeps the Tag objects so collectSelectedTags can look up ids later; the adapter only
     * receives the names.
     */
    fun setTags(tagList: List<Tag>) {
        tags = tagList
        val tagStrings = ArrayList<String>()
        tagList.forEach {
            tagStrings.add(it.name)
        }
        skillLayoutAdapter.setData(tagStrings, null)
        skillLayoutAdapter.notifyDataChanged()
    }

    private fun showUnsatisfyDialog() {
        if (unsatisfyDialog == null) {
            unsatisfyDialog = CommentUnsatisfyView(hostContext)
        }
        // If the reused dialog is still open, it is closed before the callback is replaced and the
        // dialog is shown again.
        if (unsatisfyDialog?.isShowing()!!) {
            unsatisfyDialog?.dismiss()
        }

        unsatisfyDialog?.callBack = object : CommentUnsatisfyView.DialogCallBack {
            override fun onReasonSelected(reason: String?) {
                ToastUtils.showToast(context, "如有疑问，请联系示例客服哦~")
                // The unsatisfied path sends score "0" together with the selected reason.
                httpManager?.sendComment(targetId!!, "0", StringUtils.join(selectedTagIds, ","), reason, null)
                dismiss()
            }
        };
        unsatisfyDialog?.show();
    }

    override fun onClick(v: View) {
        when (v.getId()) {
            R.id.satisfied_text -> {
                satisfiedText?.setSelected(true)
                unsatisfiedText?.setSelected(false)
                submitText?.setSelected(true)
                submitText?.setEnabled(true)
            }
            R.id.unsatisfied_text -> {
                satisfiedText?.setSelected(false)
                unsatisfiedText?.setSelected(true)
                submitText?.setSelected(true)
                submitText?.setEnabled(true)
            }
            R.id.submit_text -> {
                // The unsatisfied choice routes through the reason dialog; any other state of the
                // pair sends score "1" directly.
                if (unsatisfiedText?.isSelected()!!) {
                    showUnsatisfyDialog()
                } else {
                    ToastUtils.showToast(context, "感谢您的评价，主播会继续加油的~")
                    httpManager?.sendComment(targetId!!, "1", StringUtils.join(selectedTagIds, ","), null, null)
                    dismiss()
                }
            }
        }
    }
}
