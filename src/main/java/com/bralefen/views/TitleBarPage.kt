package com.bralefen.views

import android.content.Context
import android.widget.LinearLayout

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
