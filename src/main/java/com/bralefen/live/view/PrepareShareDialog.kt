/*
 * Shows a share-target picker for a fragment, as a right-side panel in landscape or a bottom sheet
 * in portrait. Window size and layout manager are chosen from `isLand`. The share list comes from
 * the fragment-scoped `PrepareViewModel` through LiveData. A click only forwards the position to
 * `selectShare`, and each list emission refreshes the rows and the title and notifies
 * `SelectedListener`. The dialog must be created while the fragment's view exists, since the init
 * block observes with `viewLifecycleOwner`.
 */
package com.bralefen.live.view

import android.app.Dialog
import android.view.Gravity
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.bralefen.R
import com.bralefen.live.prepare_live.PrepareShareAdapter
import com.bralefen.live.prepare_live.PrepareViewModel
import com.bralefen.live.prepare_live.ShareBean
import com.bralefen.live.prepare_live.ShareDataRepository
import com.bralefen.utils.DisplayUtils

class PrepareShareDialog(context: Fragment, isLand: Boolean) : Dialog(
    context.requireContext(),
    if (isLand) com.bralefen.baseui.R.style.RightDialogStyle else com.bralefen.fansgroup.R.style.BottomDialogStyle
) {
    private var selectedListener: SelectedListener? = null

    /**
     * Resolved lazily because `findViewById` only works after `setContentView` runs in the init
     * block.
     */
    private val recyclerView: RecyclerView? by lazy { findViewById(R.id.rv_share) }

    val adapter: PrepareShareAdapter by lazy { createShareAdapter(isLand) }

    private val viewModel by lazy { createViewModel(context) }

    private val layoutManager by lazy { createLayoutManager(isLand, context) }

    private val textView: TextView by lazy { findViewById(R.id.tv_share_title) }

    init {
        if (isLand) {
            window?.apply {
                this.decorView.setPadding(0, 0, 0, 0)
                this.setGravity(Gravity.RIGHT)
                this.setDimAmount(0f)
                this.attributes = this.attributes.apply {
                    // In landscape the panel is 224dp wide and full height; in portrait it is full
                    // width and 210dp high. Both modes disable background dimming.
                    width = DisplayUtils.dip2px(224f)
                    height = WindowManager.LayoutParams.MATCH_PARENT
                }
            }
        } else {
            window?.apply {
                this.decorView.setPadding(0, 0, 0, 0)
                this.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
                this.setDimAmount(0f)
                this.attributes = this.attributes.apply {
                    width = WindowManager.LayoutParams.MATCH_PARENT
                    height = DisplayUtils.dip2px(210f)
                }
            }
        }

        setContentView(R.layout.dialog_prepare_share)

        recyclerView?.apply {
            this.adapter = this@PrepareShareDialog.adapter
            this.layoutManager = this@PrepareShareDialog.layoutManager
        }

        adapter.setOnItemClickListener { adapter, _, position ->
            onShareItemClick(adapter, position)
        }

        // Tied to the fragment's view lifecycle, so updates stop when that view is destroyed even
        // if the dialog is still open.
        viewModel.shareList.observe(context.viewLifecycleOwner) {
            applyShareList(it)
        }

        setCanceledOnTouchOutside(true)
    }

    private fun applyShareList(it: List<ShareBean>) {
        adapter.setNewData(it.toMutableList())
        // Called on every emission, including the first one, not only after a user click.
        selectedListener?.onSelected()
        textView.text = ShareDataRepository.getShareTitle()
    }

    private fun onShareItemClick(adapter: BaseQuickAdapter<*, *>, position: Int) {
        // Selection state lives in the view model; the rows change only when `shareList` emits
        // again.
        viewModel.selectShare(position)
    }

    private fun createShareAdapter(isLand: Boolean): PrepareShareAdapter {
        return PrepareShareAdapter(isLand)
    }

    /**
     * Returns `LinearLayoutManager` because `GridLayoutManager` extends it, so both branches fit
     * one type: a 2-column grid in landscape or a horizontal row in portrait.
     */
    private fun createLayoutManager(isLand: Boolean, context: Fragment): LinearLayoutManager {
        return if (isLand) {
            GridLayoutManager(context.requireContext(), 2)
        } else {
            LinearLayoutManager(context.requireContext()).apply {
                this.orientation = LinearLayoutManager.HORIZONTAL
            }
        }
    }

    private fun createViewModel(context: Fragment): PrepareViewModel {
        return ViewModelProvider(context)[PrepareViewModel::class.java]
    }

    override fun show() {
        super.show()
    }

    fun setSelectedListener(selectedListener: SelectedListener?) {
        this.selectedListener = selectedListener
    }

    interface SelectedListener {
        fun onSelected()
    }
}
