package com.bralefen.views

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.utils.DisplayUtils

/**
 * A vertical page whose first child is a [TopBarView] showing [title]; the caller adds the page's
 * content below it and sets it as the content view.
 */
fun titleBarPage(context: Context, title: CharSequence): LinearLayout {
    val root = LinearLayout(context)
    root.orientation = LinearLayout.VERTICAL
    val topBar = TopBarView(context)
    topBar.titleView.text = title
    root.addView(topBar)
    return root
}

/**
 * Adds to [page] a vertical list of [adapter]'s rows (id android.R.id.list) that fills the rest of
 * the page; [stackFromEnd] starts it at its last row.
 */
fun listBelow(page: LinearLayout, adapter: RecyclerView.Adapter<*>, stackFromEnd: Boolean = false): RecyclerView {
    val list = RecyclerView(page.context)
    list.id = android.R.id.list
    list.layoutManager = LinearLayoutManager(page.context).also { it.stackFromEnd = stackFromEnd }
    list.adapter = adapter
    page.addView(list, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
    return list
}

/** The holder of a list's [row]: padded by 12dp, as wide as the list. */
fun rowHolder(row: LinearLayout): RecyclerView.ViewHolder {
    val pad = DisplayUtils.dip2px(12f)
    row.setPadding(pad, pad, pad, pad)
    row.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    return object : RecyclerView.ViewHolder(row) {}
}

/**
 * Adds to [page] a row of tabs, one per title, sharing its width, each padded by [pad] and handing
 * its index to [onSelect] when clicked; returns the tabs.
 */
fun tabsBelow(page: LinearLayout, titles: Array<String>, pad: Int, onSelect: (Int) -> Unit): List<TextView> {
    val row = LinearLayout(page.context)
    val tabs = titles.mapIndexed { index, title ->
        val tab = TextView(page.context)
        tab.text = title
        tab.gravity = Gravity.CENTER
        tab.setPadding(pad, pad, pad, pad)
        tab.setOnClickListener { onSelect(index) }
        row.addView(tab, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        tab
    }
    page.addView(row)
    return tabs
}
