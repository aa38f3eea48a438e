/*
 * Displays the cover list in a three-column grid and lets a LiveCoverViewModel hold its state,
 * with the parent dialog as the only consumer of its results. onCreate subscribes to four LiveData
 * streams before seeding the view model with the covers from the arguments. Cover list changes
 * redraw the adapter, and count changes go to childListener. Synced lists also go to
 * childListener, and failures become toasts. refreshCovers is the parent's way in: it starts a
 * sync whose output later reaches the parent through syncedListLiveData. Adapter callbacks turn a
 * chosen cover's size and deletions into view model calls.
 */
package com.bralefen.live.newlivecover

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.R
import com.bralefen.base.BaseFragment
import com.bralefen.env.AppEnvLite
import com.bralefen.kotlin.Failure
import com.bralefen.resources.utils.Resource
import com.bralefen.utils.ToastUtils

class OldLiveCoverFragment : BaseFragment() {

    companion object {
        @JvmStatic
        fun newInstance(pics : ArrayList<CoverDetail>): OldLiveCoverFragment {
            return OldLiveCoverFragment().apply {
                arguments = Bundle().apply { putParcelableArrayList("key_init_pics", pics) }
            }
        }
    }

    /**
     * Set by the hosting dialog. If it is null, counts and synced lists go nowhere.
     */
    var childListener : OnChildLiveCoverListener? = null
    /**
     * Created in onCreate, so calling refreshCovers before onCreate throws.
     */
    private lateinit var liveCoverViewModel: LiveCoverViewModel
    private var adapter: LiveCoverAdapter? = null

    fun refreshCovers() {
        liveCoverViewModel.syncSelectedCovers()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model is scoped to this fragment, so it survives configuration changes together
        // with the fragment.
        liveCoverViewModel = ViewModelProviders.of(this).get(LiveCoverViewModel::class.java)

        // In each pair, first is the previous list and second is the new list; null emissions are
        // ignored.
        liveCoverViewModel.coverListLiveData.observe(this) { pair ->
            pair?.let {
                onCoversUpdated(it.first, it.second)
            }
        }

        // The parent uses this count to enable or disable its confirm button.
        liveCoverViewModel.selectedCountLiveData.observe(this) { count ->
            onCountUpdated(count)
        }

        // Observed with this fragment as lifecycle owner, so failures are toasted only while the
        // fragment is active.
        liveCoverViewModel.failureLiveData.observe(this) { failure ->
            showFailure(failure)
        }

        // Each synced list is passed straight to the parent as the confirmed result.
        liveCoverViewModel.syncedListLiveData.observe(this) {
            onItemsReady(it)
        }

        // Feeds the original arguments to setCoverItems only when the ViewModel holds no covers
        // yet, so a retained ViewModel keeps its state on recreation.
        if (liveCoverViewModel.coverListLiveData.value == null) {
            arguments?.getParcelableArrayList<CoverDetail>("key_init_pics")?.let {
                liveCoverViewModel.setCoverItems(it.toCoverItems())
            }
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_old_live_cover, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val hSpace = Resource.dp2px(7)
        val vSpace = Resource.dp2px(7)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)
        // adapter stays null until the view exists, so cover updates that arrive earlier only
        // reach the view model.
        adapter = LiveCoverAdapter(
                LiveCoverClickListener(),
                isCheckAll = false,
                isOld = true,
                isLiveEnd = false,
                itemWidth = Resource.dp2px(80))
        recyclerView.adapter = adapter
        // The three columns match the span count of 3 given to GridSpaceDecoration, which lays out
        // 7 dp gaps both horizontally and vertically.
        recyclerView.layoutManager = GridLayoutManager(context, 3)
        recyclerView.addItemDecoration(GridSpaceDecoration(3, hSpace, vSpace, 0))
        // Removing the item animator turns off the default change animations when rows are
        // updated.
        recyclerView.itemAnimator = null
    }

    private fun onItemsReady(coverList: List<CoverItem>) {
        childListener?.onCoverItemsLoaded(coverList)
    }

    private fun onCoversUpdated(oldList : List<CoverItem>, coverList: List<CoverItem>) {
        adapter?.let {
            // The adapter receives the new list before any notification, so the dispatched diff
            // positions refer to the list it already holds.
            it.setItems(coverList)
            it.notifyDataSetChanged()
            DiffUtil.calculateDiff(LiveCoverDiffCallBack(oldList, coverList)).dispatchUpdatesTo(it)
        }
    }

    private fun onCountUpdated(count: Int) {
        childListener?.onCountChanged(count)
    }

    private fun showFailure(failure : Failure?) {
        if (failure == null) return
        // Only MsgFailure carries a message. Other subtypes, or a null msg, fall back to the
        // default text.
        val msg =  (failure as? Failure.MsgFailure)?.msg
        ToastUtils.showToast(AppEnvLite.getContext(), msg ?: "操作失败，请稍候重试", false)
    }


    inner class LiveCoverClickListener : LiveCoverAdapter.Listener {
        override fun onItemClicked(position: Int, item: CoverItem) { }

        override fun onCoverChosen(coverId: String?, width: Int, height: Int) {
            "onPicFinalSet: id:${coverId},imageInfo:$width,$height"

            // A chosen cover without an id is ignored, and no size is recorded.
            if (coverId == null) return
            liveCoverViewModel.updateCoverSize(coverId, width, height)
        }

        /**
         * A deletion is sent to the view model as toggleSelect with true, the item's position and
         * the item itself.
         */
        override fun onItemDeleted(position: Int, item: CoverItem) {
            liveCoverViewModel.toggleSelect(true, position, item)
        }

        override fun onItemChanged(position: Int, item: CoverItem) { }

    }

    /**
     * Both comparisons use equals, so a changed item counts as removed plus inserted rather than
     * updated.
     */
    class LiveCoverDiffCallBack(private val oldList: List<CoverItem>, private val newList: List<CoverItem>): DiffUtil.Callback() {

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldList[oldItemPosition] == newList[newItemPosition]
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return areItemsTheSame(oldItemPosition, newItemPosition)
        }

        override fun getNewListSize(): Int {
            return newList.size
        }

        override fun getOldListSize(): Int {
            return oldList.size
        }
    }

    /**
     * Implemented by the hosting dialog. onCountChanged drives its confirm button, and
     * onCoverItemsLoaded delivers the synced result.
     */
    interface OnChildLiveCoverListener {
        fun onCountChanged(count : Int)
        fun onCoverItemsLoaded(items: List<CoverItem>)
    }
}
