package com.bralefen.profile.watchhistory

import android.content.Context
import android.content.Intent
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

    companion object {
        /** Opens the page; the React Native bridge's watch-history method calls this. */
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, MyWatchHistoryActivity::class.java))
        }
    }
}
