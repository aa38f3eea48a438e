package com.bralefen.profile.watchhistory

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.widget.ViewPager2
import com.bralefen.R
import com.bralefen.base.BaseFragment
import com.bralefen.profile.watchhistory.adapter.DynamicFragmentAdapter
import com.bralefen.profile.watchhistory.fragment.MyLikeDynamicFragment
import com.bralefen.profile.watchhistory.fragment.MyWatchedDynamicFragment
import com.bralefen.views.tabsBelow
import com.bralefen.views.titleBarPage

/**
 * The watch history page that the me page opens: its title bar over the dynamics the user
 * watched ([MyWatchedDynamicFragment]) and liked ([MyLikeDynamicFragment]), a tab each.
 */
class MyWatchHistoryActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = titleBarPage(this, "历史观看")
        val container = FrameLayout(this)
        container.id = R.id.fragment_container
        root.addView(container, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        setContentView(root)
        if (savedInstanceState == null) supportFragmentManager.beginTransaction()
            .add(container.id, DynamicPagesFragment())
            .commit()
    }

    /** The watched and liked dynamics, paged by the package's [DynamicFragmentAdapter] under their tabs. */
    class DynamicPagesFragment : BaseFragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            val context = inflater.context
            val root = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
            val pager = ViewPager2(context).apply { id = View.generateViewId() }
            val titles = tabsBelow(root, arrayOf("看过", "赞过"), 24) { pager.currentItem = it }
            root.addView(pager, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
            pager.adapter = DynamicFragmentAdapter(this, listOf(MyWatchedDynamicFragment.newInstance(), MyLikeDynamicFragment.newInstance()))
            pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    titles.forEachIndexed { index, tab -> tab.typeface = if (index == position) Typeface.DEFAULT_BOLD else Typeface.DEFAULT }
                }
            })
            return root
        }
    }

    companion object {
        /** Opens the page; the React Native bridge's watch-history method calls this. */
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, MyWatchHistoryActivity::class.java))
        }
    }
}
