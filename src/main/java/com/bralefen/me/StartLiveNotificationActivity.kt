package com.bralefen.me

import android.os.Bundle
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import com.bralefen.views.TopBarView

/**
 * The page of the anchors whose start-live notices the user gets: its title bar.
 */
class StartLiveNotificationActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = LinearLayout(this)
        root.orientation = LinearLayout.VERTICAL
        val topBar = TopBarView(this)
        topBar.titleView.text = "开播提醒"
        root.addView(topBar)
        setContentView(root)
    }
}
