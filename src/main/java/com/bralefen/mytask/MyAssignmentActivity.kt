package com.bralefen.mytask

import android.os.Bundle
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import com.bralefen.views.TopBarView

/**
 * The user's tasks and check-in page that the me page opens: its title bar. (MyTaskActivity holds
 * the full page but is not in the build yet.)
 */
class MyAssignmentActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = LinearLayout(this)
        root.orientation = LinearLayout.VERTICAL
        val topBar = TopBarView(this)
        topBar.titleView.text = MyTaskState.TAB_TYPE_TASK
        root.addView(topBar)
        setContentView(root)
    }
}
