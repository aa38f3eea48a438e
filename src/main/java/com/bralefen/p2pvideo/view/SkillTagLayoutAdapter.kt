package com.bralefen.p2pvideo.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bralefen.R
import com.bralefen.p2pvideo.widget.TagLayoutBaseAdapter

/**
 * The comment dialog's tags by name. A tap selects or unselects a tag and reports the change;
 * setData's second list names the tags shown selected (null: none).
 */
class SkillTagLayoutAdapter(private val context: Context) : TagLayoutBaseAdapter() {

    private val tags = ArrayList<String>()
    private val selectedTags = ArrayList<String>()

    fun setData(tagList: List<String>?, selected: List<String>?) {
        tags.clear()
        selectedTags.clear()
        tagList?.let { tags.addAll(it) }
        selected?.let { selectedTags.addAll(it) }
    }

    /** The selected tag names, in the order they were selected. */
    fun getSelectedTags(): List<String> = ArrayList(selectedTags)

    override fun getCount(): Int = tags.size

    override fun getView(position: Int, parent: ViewGroup): View {
        val view = LayoutInflater.from(context).inflate(R.layout.item_comment_tag, parent, false) as TextView
        val tag = tags[position]
        view.text = tag
        view.isSelected = selectedTags.contains(tag)
        view.setOnClickListener {
            if (selectedTags.remove(tag)) {
                it.isSelected = false
            } else {
                selectedTags.add(tag)
                it.isSelected = true
            }
            notifySelectionChanged()
        }
        return view
    }
}
