package com.bralefen.profile.watchhistory

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.bralefen.views.titleBarPage

/**
 * The watch history page that the me page opens: its title bar.
 */
class MyWatchHistoryActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = titleBarPage(this, "历史观看")
        setContentView(root)
    }
}
