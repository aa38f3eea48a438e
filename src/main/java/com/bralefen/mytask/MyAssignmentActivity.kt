package com.bralefen.mytask

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.bralefen.views.titleBarPage

/**
 * The user's tasks and check-in page that the me page opens: its title bar. (MyTaskActivity holds
 * the full page but is not in the build yet.)
 */
class MyAssignmentActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = titleBarPage(this, MyTaskState.TAB_TYPE_TASK)
        setContentView(root)
    }
}
