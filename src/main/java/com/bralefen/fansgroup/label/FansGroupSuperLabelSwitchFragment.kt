/*
 * A centered, fixed-size dialog lets the user pick a super fans label from a two-column grid, then
 * either wear it or cancel the label currently worn. onViewCreated wires up the grid and the close
 * button. configRv fills the adapter from the first non-empty emission of
 * MySuperFansLabelManager's label flow. It also sends the action button to doWear or doCancelWear,
 * depending on whether any adapter label is flagged isWear. Both actions run manager calls in a
 * coroutine, toast the result, and dismiss the dialog only on success.
 */
package com.bralefen.fansgroup.label

import android.graphics.Rect
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.env.AppEnvLite
import com.bralefen.fansgroup.R
import com.bralefen.resources.utils.Resource
import com.bralefen.utils.StringUtilsLite
import com.bralefen.utils.ToastUtils
import kotlinx.coroutines.flow.first
import com.bralefen.baseui.R as BaseUiR

class FansGroupSuperLabelSwitchFragment : DialogFragment() {

    companion object {
        fun newInstance(): FansGroupSuperLabelSwitchFragment {
            val args = Bundle()
            val fragment = FansGroupSuperLabelSwitchFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // STYLE_NO_FRAME drops the default dialog frame, so only the inflated layout shows; the
        // window size is set later in onStart.
        setStyle(STYLE_NO_FRAME, BaseUiR.style.DialogStyle)
        setCancelable(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_fans_group_super_label_switch, container, false)
    }

    override fun onStart() {
        super.onStart()
        // The dialog window only exists once the dialog is shown, so its 295x287 dp size and
        // centering are applied here rather than in onCreate.
        dialog?.window?.apply {
            val layoutParams = attributes
            layoutParams.width = Resource.dpToPx(295)
            layoutParams.height = Resource.dpToPx(287)
            setGravity(Gravity.CENTER)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val rv = view.findViewById<RecyclerView>(R.id.rv_labels)
        val select = view.findViewById<TextView>(R.id.tv_select)
        configRv(rv, select)

        val close = view.findViewById<View>(R.id.close)
        close.setOnClickListener { onCloseClick() }
    }

    private fun configRv(rv: RecyclerView, select: TextView) {
        // The adapter reports a boolean selection state, and the action button's text follows it.
        val adapter = SwitchAdapter { selected -> updateSelectText(select, selected) }
        rv.layoutManager = GridLayoutManager(requireContext(), 2)
        val left = Resource.dpToPx(8)
        val bottom = Resource.dpToPx(15)
        rv.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                // Each cell gets 8dp on both sides and 15dp below, so the two columns end up 16dp
                // apart.
                outRect.set(left, 0, left, bottom)
            }
        })
        rv.adapter = adapter

        val manager = MySuperFansLabelManager
        // The view lifecycle scope cancels the wait if the view is destroyed before labels arrive,
        // so setLabels never reaches a dead adapter.
        viewLifecycleOwner.lifecycleScope.launch {
            // wait for the first non-empty label list
            val labels = manager.labelsFlow.first { it.isNotEmpty() }.toMutableList()
            // first stops collecting after one match, so later emissions of labelsFlow do not
            // refresh the grid.
            adapter.setLabels(labels)
        }

        select.setOnClickListener {
            // The first label flagged isWear is worn; if no label is flagged, the button cancels
            // the current label instead.
            val selectLabel = adapter.labels.firstOrNull { it.isWear }
            if (selectLabel != null) {
                doWear(selectLabel)
            } else {
                doCancelWear()
            }
        }
    }

    private fun updateSelectText(view: TextView, select: Boolean) {
        // true shows the wear-now prompt and false shows the cancel prompt.
        view.text = if (select) "立即佩戴" else "取消佩戴"
    }

    private fun doCancelWear() {
        lifecycleScope.launch {
            val manager = MySuperFansLabelManager
            // When nothing is worn, the cancel call is skipped and a toast is shown instead.
            if (manager.findWornLabel() == null) {
                ToastUtils.showShort(StringUtilsLite.getString(R.string.no_label_wearing))
            } else {
                if (manager.cancelCurrentWear()) {
                    ToastUtils.showToast(AppEnvLite.getContext(), "取消佩戴成功", false)
                    // The coroutine may resume after state is saved, and dismissAllowingStateLoss
                    // avoids the exception a plain dismiss would throw then.
                    dismissAllowingStateLoss()
                } else {
                    ToastUtils.showToast(AppEnvLite.getContext(), "取消佩戴失败", false)
                }
            }
        }
    }

    private fun doWear(selectLabel: WearAbleLabel) {
        lifecycleScope.launch {
            val manager = MySuperFansLabelManager
            if (manager.doWear(selectLabel)) {
                ToastUtils.showToast(AppEnvLite.getContext(), "佩戴成功", false)
                // On failure the dialog stays open so the user can retry.
                dismissAllowingStateLoss()
            } else {
                ToastUtils.showToast(AppEnvLite.getContext(), "佩戴失败", false)
            }
        }
    }

    private fun onCloseClick() {
        dismissAllowingStateLoss()
    }

}
