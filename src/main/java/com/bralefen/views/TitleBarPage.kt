package com.bralefen.views

import android.content.Context
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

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
