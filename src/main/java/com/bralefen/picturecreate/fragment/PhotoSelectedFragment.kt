/*
 * Shows the current selection as a horizontal strip that can be reordered, and keeps it in step
 * with the shared selection manager and an activity-scoped view model. Each list the view model
 * emits shows or hides the container, picks a hint text, refills the adapter and notifies the
 * listener. Removing an item goes the other way: the manager drops it, and its remaining items are
 * pushed back into the view model. Drag moves only reorder the adapter; renumbering and saving to
 * the manager happen in the touch helper's other callback.
 */
package com.bralefen.picturecreate.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.R
import com.bralefen.base.BaseFragment
import com.bralefen.dynamicpublish.SelectedListener
import com.bralefen.lifecycle.repeatOnResumed
import com.bralefen.picturecreate.PhotoSelectManager
import com.bralefen.picturecreate.SelectedItemTouchHelper
import com.bralefen.picturecreate.adapter.SelectedMediaAdapter
import com.bralefen.picturecreate.countPics
import com.bralefen.picturecreate.countVideos
import com.bralefen.picturecreate.manager.PhotoItem
import com.bralefen.picturecreate.viewmodel.PhotoPickViewModel

class PhotoSelectedFragment : BaseFragment() {

    private val logTag = PhotoSelectedFragment::class.java.simpleName

    private val manager by lazy {
        PhotoSelectManager.getInstance()
    }
    /**
     * Scoped to the activity, so other fragments of the same activity see the same selection
     * state.
     */
    private val viewModel by viewModels<PhotoPickViewModel>({ requireActivity() })

    /**
     * Walks up the parent fragments to the first one implementing SelectedListener and falls back
     * to the activity. The result is null if neither matches, and every call site uses a safe
     * call.
     */
    private val listener: SelectedListener? by lazy {
        var parent: Fragment? = parentFragment
        while (parent != null && parent !is SelectedListener) {
            parent = parent.parentFragment
        }
        (parent as? SelectedListener) ?: (activity as? SelectedListener)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.h7, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
    }

    private fun initView(view: View) {
        val rvSelected: RecyclerView = view.findViewById(R.id.AR)
        val layoutSelected: ConstraintLayout = view.findViewById(R.id.aU)
        rvSelected.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        // Starts empty and is filled only by the view model collector below.
        val adapter = SelectedMediaAdapter(rvSelected, arrayListOf(), ::onPhotoRemoved)
        rvSelected.adapter = adapter
        val helper = SelectedItemTouchHelper({ observeSelection(adapter) }, { fromPosition, toPosition ->
            moveItem(adapter, fromPosition, toPosition)
        })
        val touchHelper = ItemTouchHelper(helper)
        touchHelper.attachToRecyclerView(rvSelected)

        val tv30: TextView = view.findViewById(R.id.z30)
        repeatOnResumed(Lifecycle.State.CREATED) {
            viewModel.collectSelectPhotoState { list ->
                if (list.isEmpty()) {
                    layoutSelected.visibility = View.GONE
                } else {
                    layoutSelected.visibility = View.VISIBLE
                    // The hint depends on the manager's counts, not on the emitted list. With
                    // videos, it shows a fixed message when the first item's type is 30 and Nf
                    // otherwise. With only pictures it shows Jf. If neither count is positive, the
                    // previous text stays.
                    if (manager.countVideos()>0){
                        if (list[0].photoItemType==30) {
                            tv30.text = "视频仅支持发布一次哟～"
                        }else{
                            tv30.text = getString(R.string.Nf)
                        }
                    }else if (manager.countPics()>0){
                        tv30.text = getString(R.string.Jf)
                    }
                }
                // Runs for an empty list too, so the adapter is cleared when the container is
                // hidden.
                adapter.setItems(list)
                listener?.onSelectionChanged()
            }
        }
        view.findViewById<TextView>(R.id.K20).setOnClickListener {
            listener?.onComplete()
        }
    }

    /**
     * 删除
     */
    private fun onPhotoRemoved(photoItem: PhotoItem) {
        manager.unselect(photoItem, null)
        // If the manager returns no map, the view model is left as it was, but the listener is
        // still told about the removal.
        val photos = manager.getSelectedMap()?.values?.toMutableList()
        photos?.let {
            viewModel.updateSelectPhotoState(it)
        }
        listener?.onPhotoDecreased(photoItem)
    }

    /**
     * 更新序号
     */
    private fun observeSelection(adapter: SelectedMediaAdapter) {
        adapter.updateIndexes{
            refreshViewCount(it)
        }
    }

    /**
     * 刷新数据
     */
    private fun refreshViewCount(it: MutableList<PhotoItem>) {
        // Items are renumbered in place from 1 in their current order, for example three items get
        // 1, 2 and 3. This happens before the list goes to the manager.
        it.forEachIndexed { index, photoItem -> photoItem.selectedIndex = index + 1 }
        manager.updateSelected(it)
        listener?.onSelectionChanged()
    }

    /**
     * 移动
     */
    private fun moveItem(adapter: SelectedMediaAdapter, fromPosition: Int, toPosition: Int) {
        // Changes only the adapter's order. The manager stays unchanged until observeSelection
        // runs.
        adapter.moveItem(fromPosition, toPosition)
    }

    companion object {

        fun newInstance(): PhotoSelectedFragment = PhotoSelectedFragment()
    }
}
