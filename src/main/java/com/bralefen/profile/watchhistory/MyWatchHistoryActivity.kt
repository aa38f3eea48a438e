package com.bralefen.profile.watchhistory

import android.os.Bundle
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import com.bralefen.views.TopBarView

/**
 * The watch history page that the me page opens: its title bar.
 */
class MyWatchHistoryActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = LinearLayout(this)
        root.orientation = LinearLayout.VERTICAL
        val topBar = TopBarView(this)
        topBar.titleView.text = "历史观看"
        root.addView(topBar)
        setContentView(root)
    }
}
