package com.bralefen.vote

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import com.bralefen.views.titleBarPage

/**
 * The vote editor of the picture publisher (route /activity/edit_vote): the subject
 * ("vote_subject") and the options ("vote_tags", two at least, blank ones dropped) of the vote.
 * "完成" hands them back with the caller's other extras (the photos, the chosen users) and closes.
 */
class VotePublishActivity : FragmentActivity() {

    private lateinit var subjectEdit: EditText
    private val optionEdits = ArrayList<EditText>()
    private lateinit var optionsLayout: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = titleBarPage(this, "发起投票")
        subjectEdit = EditText(this).apply { hint = "投票主题"; setText(intent.getStringExtra("vote_subject")) }
        root.addView(subjectEdit)
        optionsLayout = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        root.addView(optionsLayout)
        val options = intent.getStringArrayListExtra("vote_tags") ?: arrayListOf()
        for (i in 0 until maxOf(MIN_OPTIONS, options.size)) {
            addOption(options.getOrNull(i))
        }
        root.addView(Button(this).apply {
            text = "添加选项"
            setOnClickListener { if (optionEdits.size < MAX_OPTIONS) addOption(null) }
        })
        root.addView(Button(this).apply {
            text = "完成"
            setOnClickListener { finishWithVote() }
        })
        setContentView(root)
    }

    private fun addOption(text: String?) {
        val edit = EditText(this).apply { hint = "选项${optionEdits.size + 1}"; setText(text) }
        optionEdits.add(edit)
        optionsLayout.addView(edit)
    }

    private fun finishWithVote() {
        val subject = subjectEdit.text.toString().trim()
        val options = ArrayList(optionEdits.map { it.text.toString().trim() }.filter { it.isNotEmpty() })
        if (subject.isEmpty()) {
            subjectEdit.error = "请填写投票主题"
            return
        }
        if (options.size < MIN_OPTIONS) {
            optionEdits.first { it.text.isBlank() }.error = "至少两个选项"
            return
        }
        val result = Intent().putExtras(intent).putExtra("vote_subject", subject).putStringArrayListExtra("vote_tags", options)
        setResult(Activity.RESULT_OK, result)
        finish()
    }

    companion object {
        private const val MIN_OPTIONS = 2
        private const val MAX_OPTIONS = 10
    }
}
