package com.bralefen.guard

import android.os.Bundle
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.bralefen.R
import com.bralefen.guard.model.MyVirtualViewModel
import com.bralefen.guard.model.RequestUICallback
import com.bralefen.views.titleBarPage

/**
 * The user's virtual PK page: its title bar over the page's tabs (H5 pages and the arena), as the
 * PK info answer lists them; an H5 page may send the user to another tab.
 */
class MyVirtualPKActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = titleBarPage(this, "虚拟PK")
        // The pages draw light text for a dark backdrop.
        val pager = ViewPager(this).apply {
            id = R.id.view_pager
            setBackgroundColor(0xFF1E1633.toInt())
        }
        root.addView(pager, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        setContentView(root)
        val adapter = VirtualPKAdapter(supportFragmentManager)
        pager.adapter = adapter
        val model = ViewModelProvider(this)[MyVirtualViewModel::class.java]
        model.tabs.observe(this) { adapter.setData(it) }
        // An H5 tab's route turns the pager to the tab of that action.
        model.routeLive.observe(this) { bean -> model.findTabPosition(bean) { index, _ -> pager.currentItem = index } }
        model.requestData(RequestUICallback(null, null))
    }
}
