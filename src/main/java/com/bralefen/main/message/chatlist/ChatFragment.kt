package com.bralefen.main.message.chatlist

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.bralefen.R
import com.bralefen.base.BaseFragment

/**
 * The conversation lists in pages under a tab row: all sessions, strangers, friends and followed
 * users (the order of ChatType's room pages). Subclasses build each page; the pages report item
 * actions to this fragment as their RoomChatListFragmentListener.
 */
abstract class ChatFragment(private val showOnLine: Boolean, private val forcePortrait: Boolean) : BaseFragment(),
    RoomChatListItemFragment.RoomChatListFragmentListener {

    protected val pageFragments: MutableList<Fragment> = mutableListOf()

    private var topSecondSelectView: TopSecondSelectView? = null
    private var pager: ViewPager2? = null

    /**
     * One adapter for the fragment's whole life: it holds the pages it has added, so a view built
     * again takes them back instead of adding the same fragments twice.
     */
    private val pagerAdapter by lazy {
        object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int = pageFragments.size

            override fun createFragment(position: Int): Fragment = pageFragments[position]
        }
    }

    abstract fun createAllFragment(): ChatListItemFragment

    abstract fun createStrangerFragment(): ChatListItemFragment

    abstract fun createFriendFragment(): ChatListItemFragment

    abstract fun createFollowFragment(): ChatListItemFragment

    fun isShowOnLine(): Boolean = showOnLine

    fun getTopSecondSelectView(): TopSecondSelectView? = topSecondSelectView

    /** The tab row follows the page that is shown. */
    open fun onPageChanged(position: Int) {
        topSecondSelectView?.select(position)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        pageFragments.clear()
        pageFragments.add(createAllFragment())
        pageFragments.add(createStrangerFragment())
        pageFragments.add(createFriendFragment())
        pageFragments.add(createFollowFragment())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        if (forcePortrait) {
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        val context = inflater.context
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        val tabs = TopSecondSelectView(context)
        root.addView(tabs, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        val pages = ViewPager2(context)
        root.addView(pages, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        topSecondSelectView = tabs
        pager = pages
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val pages = pager ?: return
        pages.adapter = pagerAdapter
        val titles = listOf(R.string.chat_page_all, R.string.chat_page_stranger, R.string.chat_page_friend, R.string.chat_page_follow)
        topSecondSelectView?.setTabs(titles.map { getString(it) }) { pages.currentItem = it }
        pages.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                onPageChanged(position)
            }
        })
        topSecondSelectView?.select(pages.currentItem)
    }

    override fun onDestroyView() {
        pager?.adapter = null
        super.onDestroyView()
        topSecondSelectView = null
        pager = null
    }
}
