/*
 * Draws the home page's top bar: three category tabs with an indicator under the selected one,
 * search and more buttons with a badge, and either a floating entry or a publish button. Clicks go
 * to a Listener and a DrawerListener, each found by walking up the parent fragments and then
 * trying the activity, or are posted on the event bus. While the view is resumed, the fragment
 * collects the view model's category updates and floating data, re-renders the tabs, moves the
 * indicator with a ConstraintSet, and picks the floating or publish icon. A separate home style
 * flow recolors the tabs, the indicator and the icons.
 */
package com.bralefen.home

import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.transition.TransitionManager

import com.engine.glide.GlideImageLoader
import com.bralefen.base.BaseFragment
import com.bralefen.finder.event.FinderEventsManager
import com.bralefen.home.api.HomeServices
import com.bralefen.home.event.PublishEvent
import com.bralefen.home.manager.FloatingDataEntity
import com.bralefen.manager.EventBusManager
import com.bralefen.staggeredfeed.sub.event.RemoveBigFeedEvent
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.JumpUtils

import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class HomeTopFragment : BaseFragment() {

    /**
     * Set in onViewCreated; moveIndicator does nothing while this is null.
     */
    private var rootLayout: ConstraintLayout? = null
    /**
     * The lazy value is resolved once, on first access. It takes the nearest ancestor fragment
     * implementing Listener, else the activity. If it is first read before attachment, null is
     * cached, and tab clicks are then dropped for good.
     */
    val listener: Listener? by lazy {
        var p = parentFragment
        while (p != null && p !is Listener) {
            p = p.parentFragment
        }
        p as? Listener ?: (activity as? Listener)
    }
    /**
     * Resolved the same way as listener. Null means the more button opens nothing and no badge is
     * collected.
     */
    private val drawerListener: DrawerListener? by lazy {
        var p = parentFragment
        while (p != null && p !is DrawerListener) {
            p = p.parentFragment
        }
        p as? DrawerListener ?: (activity as? DrawerListener)
    }
    val viewModel: HomeTopViewModel by viewModels()
    /**
     * These getters look the view up on every access and throw through requireView when no view
     * exists.
     */
    private val moreIcon: ImageView get() =
        requireView().findViewById(R.id.home_top_more)
    private val badgeIcon: ImageView get() =
        requireView().findViewById(R.id.home_top_more_badge)
    private val searchIcon: ImageView get() =
        requireView().findViewById(R.id.home_top_search)
    /**
     * Nullable fields filled in onViewCreated, so renderCategories and updateFloatingEntry skip
     * the views that are still unset.
     */
    private var tabFirst: TextView? = null
    private var tabSecond: TextView? = null
    private var tabThird: TextView? = null
    private var floatingIcon: ImageView? = null
    private var publishIcon: ImageView? = null

    interface Listener {
        fun onTabSelected(index: Int)
    }

    interface DrawerListener {
        /**
         * When this is null, onViewCreated starts no badge collection.
         */
        val badgeCountFlow: StateFlow<Int>?
        fun openDrawer()
    }

    /**
     * Only forwards to the view model; the tabs change when categoryUpdates emits.
     */
    fun setCategories(topList: List<HomeTopCategory>) {
        viewModel.setCategories(topList)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_home_top, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rootLayout = findViewById(R.id.home_top_root) as ConstraintLayout?
        moreIcon.setOnClickListener {
            FinderEventsManager.reportDrawerEntry("更多")
            drawerListener?.openDrawer()
        }
        searchIcon.setOnClickListener {
            HomeServices.getHostService()?.openSearch(it.context)
            FinderEventsManager.reportHomeTopEvent("搜索")
        }
        val first = view.findViewById<TextView>(R.id.home_top_tab_first)
        // Reports the tab text as inflated from the layout, before renderCategories replaces it.
        FinderEventsManager.reportHomeTopEvent(first.text.toString())
        first.setOnClickListener {
            listener?.onTabSelected(0)
        }

        tabFirst = first
        val second = view.findViewById<TextView>(R.id.home_top_tab_second)
        FinderEventsManager.reportHomeTopEvent(second.text.toString())
        second.setOnClickListener {
            // The second and third tabs post RemoveBigFeedEvent before reporting the selection;
            // the first tab does not.
            EventBusManager.getInstance().getBus().post(RemoveBigFeedEvent())
            listener?.onTabSelected(1)
        }
        tabSecond = second
        val third = view.findViewById<TextView>(R.id.home_top_tab_third)
        FinderEventsManager.reportHomeTopEvent(third.text.toString())
        third.setOnClickListener {
            EventBusManager.getInstance().getBus().post(RemoveBigFeedEvent())
            listener?.onTabSelected(2)
        }
        tabThird = third

        val floating = view.findViewById<ImageView>(R.id.home_top_floating)
        floating.setOnClickListener {
            // Reads the current value at click time. A null value ignores the click. The report
            // needs a non-null from, and navigation needs a non-null scheme, each on its own.
            val data = viewModel.floatingData.value
            data ?: return@setOnClickListener
            data.from?.let {
                FinderEventsManager.reportFloatingEntry("click", it)
            }
            data.getScheme()?.let {
                JumpUtils.H5Inner.url(it).open(floating.context)
            }
        }
        floatingIcon = floating

        val publish = view.findViewById<ImageView>(R.id.home_top_publish)
        publish.setOnClickListener {
            EventBusManager.getInstance().getBus().post(PublishEvent())
        }
        publishIcon = publish

        // repeatOnLifecycle restarts this block on every resume, so updateUser runs again with the
        // current user id each time. Collection is cancelled when the view leaves RESUMED.
        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.updateUser(UserUtilsLite.getUserId())
                viewModel.categoryUpdates.collect {
                    renderCategories(it)
                    // Which icon shows depends on the selected category, so the floating entry is
                    // refreshed whenever the categories change, not only when the floating data
                    // does.
                    updateFloatingEntry(viewModel.floatingData.value)
                }
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.floatingData.collect {
                    updateFloatingEntry(viewModel.floatingData.value)
                }
            }
        }

        // Drops any tab that was not found, so applyHomeStyle colors only existing tabs.
        val list = listOfNotNull(tabFirst, tabSecond, tabThird)
        val indicator = view.findViewById<View>(R.id.home_top_indicator)
        applyHomeStyle(list, indicator)

        // Not wrapped in repeatOnLifecycle, so the badge keeps updating for the whole view
        // lifecycle. A count of 0 or below hides it; for example, 3 shows it.
        viewLifecycleOwner.lifecycleScope.launch {
            val listener = drawerListener ?: return@launch
            val flow = listener.badgeCountFlow ?: return@launch
            flow.collect { count ->
                badgeIcon.visibility =
                    if (count > 0)
                        View.VISIBLE
                    else
                        View.GONE
            }
        }
    }

    /**
     * Finds a HomeStyleHolder the same way the listeners are found. It returns early when there is
     * no holder or its flow is null, leaving the layout's default colors.
     */
    private fun applyHomeStyle(
        categories: List<TextView>,
        container: View
    ) {
        var p = parentFragment
        while (p != null && p !is HomeStyleHolder) {
            p = p.parentFragment
        }
        val styleFlow = (p as? HomeStyleHolder) ?: (activity as? HomeStyleHolder)
        val flow = styleFlow?.homeStyleFlow ?: return

        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                val containerResources = container.resources
                // Each style gives one color, used for the tab text and for the indicator
                // background, plus the search and more icon resources.
                flow.collect { style ->
                    val resource = style.homeStyleRes(requireContext())
                    val color = ResourcesCompat.getColor(containerResources, resource.colorRes, null)
                    for (tab in categories) {
                        tab.setTextColor(color)
                    }
                    container.setBackgroundColor(color)
                    searchIcon.setImageResource(resource.searchIconRes)
                    moreIcon.setImageResource(resource.moreIconRes)
                }
            }
        }
    }

    /**
     * Scales the tab to 1.5 when selected and back to 1 otherwise over 200 ms. Starting a new
     * animation retargets one that is still running.
     */
    private fun setTabSelected(textView: TextView, selected: Boolean) {
        textView.animate().also {
            val scale = if (selected) 1.5F else 1F
            it.scaleX(scale)
                .scaleY(scale)
                .setDuration(200)
                .start()
        }
        // The current typeface's normal style keeps the font family and changes only the bold
        // style; the current typeface itself would keep the bold of a tab selected before.
        textView.setTypeface(
            Typeface.create(textView.typeface, Typeface.NORMAL), if (selected) Typeface.BOLD else Typeface.NORMAL
        )
    }

    /**
     * Returns without changing anything when no category is marked selected, because indexOfFirst
     * then gives -1. On the tab whose title matches the literal below, the publish button replaces
     * the floating entry. On other tabs the floating entry shows only when value is non-null.
     */
    private fun updateFloatingEntry(value: FloatingDataEntity?) {
        val categories = viewModel.categories.value
        val selected = categories.indexOfFirst { it.selected }
        if(selected < 0 || selected >= categories.size) {
            return
        }
        val title = categories[selected].title
        if(title == "广场") {
            floatingIcon?.visibility = View.GONE
            publishIcon?.visibility = View.VISIBLE
        } else {
            publishIcon?.visibility = View.GONE
            if (value == null) {
                floatingIcon?.visibility = View.GONE
            } else {
                floatingIcon?.let { floating ->
                    floating.visibility = View.VISIBLE
                    floating.layoutParams?.let {
                        // The entity's width and height are in dp and are converted to pixels
                        // before the image is loaded into the view.
                        it.width = DisplayUtils.dip2px(value.getWidth())
                    }
                    floating.layoutParams?.let {
                        it.height = DisplayUtils.dip2px(value.getHeight())
                    }
                    GlideImageLoader.getInstance().load(
                        value.getImageUrl(), floating)
                }
            }
        }
    }

    private fun renderCategories(topList: List<HomeTopCategory>) {
        "onCategoryChanged:${topList.joinToString(",")}"
        // With no selected entry, index is -1 and selectedView is null: every tab renders
        // unselected and moveIndicator returns, so the indicator stays where it was.
        val index = topList.indexOfFirst { it.selected }

        val selectedView = when(index) {
            0 -> {
                tabFirst
            }
            1 -> {
                tabSecond
            }
            2 -> {
                tabThird
            }
            else -> {
                null
            }
        }

        tabFirst?.text = topList.getOrNull(0)?.title ?: ""
        tabFirst?.let { setTabSelected(it, selectedView == it) }

        tabSecond?.let { setTabSelected(it, selectedView == it) }
        tabSecond?.text = topList.getOrNull(1)?.title ?: ""
        // For example, a two-entry list with the second selected hides the third tab, marks
        // tabSecond bold and scaled, and moves the indicator under it.
        val third = topList.getOrNull(2)?.title ?: ""
        val hide = when {
            TextUtils.isEmpty(third) -> {
                true
            }
            else -> {
                // Called on every render with a non-empty third title; nothing here sets it back
                // to false.
                HjFeedCategoryManager.setThirdCategoryShown(true)
                false
            }
        }
        if (hide) {
            tabThird?.visibility = View.GONE
        } else {
            tabThird?.visibility = View.VISIBLE
            tabThird?.let { setTabSelected(it, selectedView == it) }
            tabThird?.text = third
        }

        moveIndicator(selectedView?.id)
    }

    /**
     * Copies the current constraints and ties the indicator's start and end to the tab's start and
     * end, so the indicator spans the tab. beginDelayedTransition must run before applyTo so the
     * old position is captured and the move is animated.
     */
    private fun moveIndicator(id: Int?) {
        val tabId = id ?: return
        val container = rootLayout ?: return
        val cloneSet = ConstraintSet()
        cloneSet.clone(container)
        cloneSet.connect(
            R.id.home_top_indicator, ConstraintSet.START,
            tabId, ConstraintSet.START
        )
        cloneSet.connect(
            R.id.home_top_indicator, ConstraintSet.END,
            tabId, ConstraintSet.END
        )
        TransitionManager.beginDelayedTransition(container)
        cloneSet.applyTo(container)
    }

    companion object {
        /**
         * Creates the fragment with an empty arguments bundle.
         */
        fun newInstance(): HomeTopFragment {
            val fragment = HomeTopFragment()
            val bundle = Bundle()
            fragment.arguments = bundle
            return fragment
        }
    }
}
