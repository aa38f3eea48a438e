package com.bralefen.me

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.bralefen.views.titleBarPage

/**
 * The page of the anchors whose start-live notices the user gets: its title bar.
 */
class StartLiveNotificationActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = titleBarPage(this, "开播提醒")
        setContentView(root)
    }
}
