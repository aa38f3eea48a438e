package com.bralefen.profile.watchhistory

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import com.bralefen.profile.watchhistory.fragment.MyWatchedDynamicFragment
import com.bralefen.views.titleBarPage

/**
 * The watch history page that the me page opens: its title bar over the dynamics the user
 * watched ([MyWatchedDynamicFragment]).
 */
class MyWatchHistoryActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = titleBarPage(this, "历史观看")
        val container = FrameLayout(this)
        container.id = View.generateViewId()
        root.addView(container, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        setContentView(root)
        supportFragmentManager.beginTransaction()
            .add(container.id, MyWatchedDynamicFragment.newInstance())
            .commit()
    }

    companion object {
        /** Opens the page; the React Native bridge's watch-history method calls this. */
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, MyWatchHistoryActivity::class.java))
        }
    }
}
