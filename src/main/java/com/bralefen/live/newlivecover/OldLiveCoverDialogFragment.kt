/*
 * Shows a fixed-size, non-cancellable dialog that hosts an OldLiveCoverFragment and relays its
 * results to an outer listener. The cover list arrives through newInstance and is passed on to the
 * child fragment, so the dialog and child start from the same covers. When confirm is tapped, the
 * dialog asks the child to sync; the synced list comes back through onCoverItemsLoaded and is
 * forwarded to OnLiveCoverDialogListener. The child also reports a selection count, which enables
 * or disables confirm. Download saves every image URL in the list while a loading view is shown.
 */
package com.bralefen.live.newlivecover

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.bralefen.R
import com.bralefen.resources.utils.Resource
import com.bralefen.views.common.BlackBGViewLoading

class OldLiveCoverDialogFragment : DialogFragment(), OldLiveCoverFragment.OnChildLiveCoverListener {

    companion object {
        @JvmStatic
        fun newInstance(oldList: List<CoverDetail>): OldLiveCoverDialogFragment {
            val bundle = Bundle()
            bundle.putParcelableArrayList("key_old_list", ArrayList(oldList))
            val fragment = OldLiveCoverDialogFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Assigned only in onCreate, and only when arguments exist. An instance built without
     * newInstance throws on first access, in onViewCreated or onDownloadClick.
     */
    lateinit var oldList: ArrayList<CoverDetail>

    private var childFragment: OldLiveCoverFragment? = null
    private var confirmButton: TextView? = null
    private var downloadButton: TextView? = null
    private var loadingView: BlackBGViewLoading? = null

    /**
     * Receives the final cover list; while it is null, a confirmed result is dropped.
     */
    var listener : OnLiveCoverDialogListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called in onCreate because a DialogFragment's style must be set before its dialog is
        // created.
        setStyle(STYLE_NO_FRAME, R.style.LiveCoverDialogStyle)

        arguments?.let {
            oldList = it.getParcelableArrayList<CoverDetail>("key_old_list") as ArrayList<CoverDetail>
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_old_live_cover, container, false)
    }

    override fun onStart() {
        super.onStart()
        // 判断是否是全屏，使全屏效果不影响对话框效果
        val isFullScreen = ((activity?.window?.attributes?.flags ?: 0) and WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0

        val window = dialog!!.window
        if (window != null) {
            val params = window.attributes
            // Fixed size of 315 x 463 dp, converted to pixels for the current screen density.
            params.width = Resource.dp2px(315)
            params.height = Resource.dp2px(463)
            window.attributes = params

            if (isFullScreen) {
                window.setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN
                )
            }
        }

        // Back presses and taps outside the dialog do not dismiss it.
        dialog?.setCancelable(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        confirmButton = view.findViewById(R.id.tv_confirm)
        downloadButton = view.findViewById(R.id.tv_download)
        loadingView = view.findViewById(R.id.loading_view)
        confirmButton?.setOnClickListener {
            onConfirmClick()
        }

        downloadButton?.setOnClickListener {
            onDownloadClick()
        }

        // After recreation the child manager already holds the fragment, so it is reused rather
        // than duplicated. The listener is reattached every time because it is a plain field that
        // is not restored.
        childFragment = ((childFragmentManager.findFragmentById(R.id.fragment_container) as? OldLiveCoverFragment)
                ?: OldLiveCoverFragment.newInstance(oldList)).also {
            it.childListener = this
        }

        // The add is skipped for a reused child. Allowing state loss avoids an exception if the
        // state has already been saved.
        childFragment?.takeIf { !it.isAdded }?.let {
            childFragmentManager.beginTransaction().add(R.id.fragment_container, it).commitAllowingStateLoss()
        }
    }

    /**
     * Final step of the confirm chain: child refreshCovers, view model sync, syncedListLiveData,
     * then here.
     */
    override fun onCoverItemsLoaded(items: List<CoverItem>) {
        listener?.onCoversSelected(items)
    }

    override fun onCountChanged(count: Int) {
        // A count of zero disables confirm; any positive count enables it.
        confirmButton?.isEnabled = count > 0
    }

    /**
     * The dialog is not closed here; the result arrives later through onCoverItemsLoaded.
     */
    private fun onConfirmClick() {
        childFragment?.refreshCovers()
    }

    private fun onDownloadClick() {
        loadingView?.visibility = View.VISIBLE
        val urlList = arrayListOf<String>()
        // Every URL in oldList is collected, whether or not the item is selected.
        oldList.forEach { urlList.add(it.img) }
        LiveCoverDownloadHelper.saveImageFileList(activity, urlList, object : LiveCoverDownloadHelper.DownloadListener{
            override fun onSuccess() {
                // The loading view is hidden only from onSuccess.
                loadingView?.visibility = View.GONE
                loadingView?.stopLoading()
            }
        })
    }


    interface OnLiveCoverDialogListener {
        fun onCoversSelected(coverList: List<CoverItem>)
    }
}
