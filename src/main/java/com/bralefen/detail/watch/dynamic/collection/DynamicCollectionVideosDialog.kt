/*
 * Shows a bottom-sheet dialog that lists the dynamic items of one collection. The dialog is built
 * through newInstance, reads its arguments lazily, and finds a DynamicCollectionHolder on the
 * nearest parent fragment or on the activity. onViewCreated connects the list wrapper, loader,
 * adapter and item listener. When the holder reports ready, the holder's watchItemsFlow is
 * collected and fed into the loader, and the list then scrolls to locateRelateId. A click either
 * opens NewDynamicDetailActivity with the shown list and the loader's paging state, or asks the
 * holder to scroll to the item, and then the dialog closes.
 */
package com.bralefen.detail.watch.dynamic.collection

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import com.bralefen.R
import com.bralefen.detail.watch.DynamicWatch
import com.bralefen.detail.watch.WatchItem
import com.bralefen.detail.watch.dynamic.NewDynamicDetailActivity
import com.bralefen.detail.watch.dynamic.collection.adaper.DynamicCollectionVideosAdapter
import com.bralefen.detail.watch.dynamic.collection.holder.DynamicCollectionHolder
import com.bralefen.detail.watch.dynamic.collection.holder.GetDynamicCollectionHolder
import com.bralefen.detail.watch.dynamic.collection.loader.DynamicCollectionVideosLoader
import com.bralefen.detail.watch.dynamic.collection.protocol.DynamicCollectionItemListener
import com.bralefen.finder.event.FinderEvents
import com.bralefen.home.channels.hot.DynamicCollectionFeedParams
import com.bralefen.lifecycle.repeatOnResumed
import com.bralefen.live.prepare.fragment.BaseBottomFragment
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.resources.R as ResourcesR
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.StringUtils
import com.bralefen.utils.ToastUtils
import com.bralefen.views.recyclerview.GridItemDecoration

/**
 * 动态作品集列表弹窗
 */
class DynamicCollectionVideosDialog : BaseBottomFragment(), RecyclerListViewWrapper.Listener, DynamicCollectionVideosLoader.Listener {

    companion object {
        /**
         * Null arguments are stored as they are; the lazy getters below read them back as ""
         * because Bundle.getString(key, default) returns the default for a missing or null value.
         */
        fun newInstance(locateRelateId: String?, collectionId: String?, collectionName: String?): DynamicCollectionVideosDialog {
            val bundle = Bundle()
            bundle.putString("key_locate_relateid", locateRelateId)
            bundle.putString("key_collection_id", collectionId)
            bundle.putString("key_collection_name", collectionName)
            return DynamicCollectionVideosDialog().apply {
                arguments = bundle
            }
        }
    }

    /**
     * Being lazy, this is first read after creation; requireArguments throws if the dialog was not
     * built with arguments.
     */
    private val locateRelateId: String by lazy {
        requireArguments().getString("key_locate_relateid", "")
    }

    private val collectionId: String by lazy {
        requireArguments().getString("key_collection_id", "")
    }

    private val collectionName: String by lazy {
        requireArguments().getString("key_collection_name", "")
    }

    // 向上查找提供作品集数据的父 Fragment，找不到时回退到 Activity
    private val collectionHolder: DynamicCollectionHolder? by lazy {
        // Walks up the parent-fragment chain and stops at the first fragment that implements
        // GetDynamicCollectionHolder, or at null.
        var findFragment: Fragment? = parentFragment
        while (findFragment != null && findFragment !is GetDynamicCollectionHolder) {
            findFragment = findFragment.parentFragment
        }
        // For example, if no ancestor fragment implements the interface but the activity does, the
        // activity's holder is used; if neither does, the holder is null and every delegate below
        // falls back.
        val getHolder = (findFragment as? GetDynamicCollectionHolder) ?: (activity as? GetDynamicCollectionHolder)
        getHolder?.getDynamicCollectionHolder()
    }

    private var titleView: TextView? = null
    private var listWrapper: RecyclerListViewWrapper<List<DynamicWatch>, List<DynamicWatch>>? = null
    private var layoutManager: LinearLayoutManager? = null

    private var adapter: DynamicCollectionVideosAdapter? = null

    private var itemListener: DynamicCollectionItemListener? = null

    private var loader: DynamicCollectionVideosLoader? = null

    /**
     * Row that is shown as selected, which the adapter reads through getSelectedRelateId. It is
     * separate from locateRelateId, which is only the first scroll target.
     */
    private var relateId: String? = null

    private fun onCloseClick(closeView: View) {
        dismissAllowingStateLoss()
    }

    /**
     * Rebinds every row so the selected highlight follows the new id; before the adapter exists,
     * only the field is set.
     */
    fun setRelateId(relateId: String?) {
        this.relateId = relateId
        adapter?.notifyDataSetChanged()
    }

    /**
     * Returns the holder flow's current snapshot, or null when there is no holder or no flow.
     */
    override fun getWatchItems(): List<WatchItem>? {
        return collectionHolder?.watchItemsFlow?.value
    }

    /**
     * Delegates to hasMoreItems, as hasMore does, and is false without a holder. It decides both
     * whether the flow is collected and which click path runs.
     */
    override fun isPageReady(): Boolean {
        return collectionHolder?.hasMoreItems() ?: false
    }

    /**
     * Asks the holder to refresh; new items reach the list through the flow collected in
     * handleDynamicList.
     */
    override fun loadMore() {
        collectionHolder?.refreshItems()
    }

    override fun hasMore(): Boolean {
        return collectionHolder?.hasMoreItems() ?: false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_dynamic_collection_videos, container, false)
    }

    override fun onEmptyViewJumpClick(emptyView: View?) {
    }

    override fun onErrorViewRefreshClick(errorView: View?) {
        listWrapper?.refresh(false, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Returns early when the fragment is not attached to an activity, so nothing below is
        // wired.
        val activity: FragmentActivity = activity ?: return
        // Width -1 is MATCH_PARENT, and the height comes from a dimension resource.
        dialog?.window?.setLayout(-1, DisplayUtils.getDimensionPixelSize(requireContext(), R.dimen.dynamic_collection_dialog_height))
        titleView = view.findViewById<TextView>(R.id.tv_collection_name)
        // 关闭
        view.findViewById<View>(R.id.iv_close).setOnClickListener {
            onCloseClick(it)
        }
        titleView?.text = collectionName

        listWrapper = view.findViewById<RecyclerListViewWrapper<List<DynamicWatch>, List<DynamicWatch>>>(R.id.list_wrapper)
        listWrapper?.setListener(this)
        listWrapper?.emptyView?.setEmptyText(StringUtils.getString(R.string.dynamic_collection_empty))
        listWrapper?.emptyView?.hideJumpButton()

        listWrapper?.getRecyclerView()?.setBackgroundColor(DisplayUtils.getColor(ResourcesR.color.collection_list_background))

        // CleverLoadingLinearLayoutManager is an inner class of the wrapper, so it needs a wrapper
        // instance; with no wrapper, layoutManager stays null.
        layoutManager = listWrapper?.let {
            it.CleverLoadingLinearLayoutManager(activity)
        }

        itemListener =  object : DynamicCollectionItemListener {

            override fun onItemClick(userWatch: DynamicWatch?, view: View?) {
                if (userWatch == null) {
                    return
                }
                // When the holder is not ready, opens the detail page. A null adapter ends the
                // click here without dismissing the dialog.
                if (isPageReady().not()) {
                    val dynamics = adapter?.getDynamics() ?: return

                    showEmptyToast(dynamics)

                    // Finds the clicked item by relateId. For example, ids [a, b, c] with b
                    // clicked give index 1; if the id is not found, the index stays -1.
                    var index = -1
                    run {
                        dynamics.forEachIndexed { position, dynamicWatch ->
                            if (dynamicWatch.relateId == userWatch.relateId) {
                                index = position
                                return@run
                            }
                        }
                    }
                    // Passes the loader's paging state along so the detail page can continue from
                    // the same offset.
                    val offset = loader?.getOffset()
                    val hasMore = loader?.getHasMore()
                    val collectionId = collectionId

                    val relateIds = mutableListOf<String?>()
                    dynamics.forEach {
                        relateIds.add(it.relateId)
                    }

                    // Null relateIds become "" so that currentFeeds holds only non-null strings.
                    val params = DynamicCollectionFeedParams(
                        offset = offset,
                        more = hasMore,
                        scene = "collection",
                        collection_id = collectionId,
                        currentFeeds = relateIds.map { it ?: "" }
                    )
                    NewDynamicDetailActivity.start(
                        context = requireContext(),
                        tag = "new_dynamic_detail",
                        from = FinderEvents.DynamicExposureFrom.dynamicCollection,
                        liveWatches = dynamics,
                        position = index,
                        dynamicParams = params
                    )
                } else {
                    // When the holder is ready, the holder scrolls to the clicked item and the
                    // highlight moves to it.
                    collectionHolder?.scrollToRelateId(userWatch.relateId, false)
                    setRelateId(userWatch.relateId)
                }
                // Runs on both paths; only the early returns skip it.
                dismissAllowingStateLoss()
            }

            override fun getSelectedRelateId(): String? {
                return relateId
            }

        }

        loader = DynamicCollectionVideosLoader(collectionId, this)
        adapter = DynamicCollectionVideosAdapter(listWrapper, activity).apply {
            setItemListener(itemListener)
        }
        val decoration = GridItemDecoration(0, 0, 0, 0)

        listWrapper?.setup(layoutManager, adapter, loader, decoration)

        // Each time the wrapper is attached while the adapter is empty, a reload is started.
        listWrapper?.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {

            override fun onViewAttachedToWindow(v: View) {
                if (adapter?.isEmpty() == true) {
                    listWrapper?.refresh(false, false)
                }
            }

            override fun onViewDetachedFromWindow(v: View) {
            }

        })

        // Without a ready holder, the list relies on the wrapper and the loader instead of the
        // holder's flow.
        if (isPageReady()) {
            handleDynamicList()
        }

        // Runs last so that the adapter already exists to be notified.
        setRelateId(locateRelateId)
    }

    private fun handleDynamicList() {
        // The body runs through the repeatOnResumed helper with State.CREATED. A missing holder or
        // a null flow ends it without emitting anything.
        repeatOnResumed(Lifecycle.State.CREATED) {
            (collectionHolder ?: return@repeatOnResumed).watchItemsFlow
                ?.collect { list ->
                    emitList(list)
                }
        }
    }

    private fun emitList(list: List<WatchItem>) {
        // The second argument is true only when the holder reports isEmpty.
        loader?.deliverItems(list, collectionHolder?.isEmpty == true)
        // 等数据显示
        view?.post {
            scrollToCurrentItem()
        }
    }

    private fun scrollToCurrentItem() {
        // For example, if locateRelateId is at adapter index 4, the list scrolls to 4; a missing
        // id or a null adapter gives -1 and the list does not scroll.
        val position = adapter?.indexOfRelateId(locateRelateId) ?: -1
        if (position != -1) {
            layoutManager?.scrollToPosition(position)
        }
    }

    private fun showEmptyToast(list: List<WatchItem>) {
        // Shows the toast only for an empty list; the click path continues afterwards either way.
        if (list.isEmpty()) {
            ToastUtils.showToast( "动态详情不见了")
        }
    }
}
