/*
 * Shows a four-column grid of media items from an activity-scoped PhotoPickViewModel, filtered to
 * pictures, videos or both by the "INTENT_TYPE_SHOW" argument, and lets the user toggle selection
 * through each cell's badge. Selection state lives in the PhotoSelectManager singleton. Each badge
 * toggle updates the manager, recomputes the adapter's mask mode, pushes the selected items back
 * into the view model and notifies a Listener found among ancestor fragments or the activity.
 * onViewCreated runs initView before observePhotos, so the adapter and empty view exist when the
 * first media list arrives.
 */
package com.bralefen.picturecreate.fragment

import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.base.BaseFragment
import com.bralefen.lifecycle.repeatOnResumed
import com.bralefen.picturecreate.PhotoSelectManager
import com.bralefen.picturecreate.countPics
import com.bralefen.picturecreate.countVideos
import com.bralefen.picturecreate.manager.PhotoItem
import com.bralefen.picturecreate.manager.PhotoPickAdapter
import com.bralefen.picturecreate.view.PhotoItemView
import com.bralefen.picturecreate.view.ViewClickListener
import com.bralefen.picturecreate.viewmodel.PhotoPickViewModel
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.StringUtils
import com.bralefen.utils.ToastUtils

class PhotoPickFragment : BaseFragment() {
    private val TAG = PhotoPickFragment::class.java.simpleName

    companion object {

        /**
         * Only "INTENT_TYPE_SHOW" is stored here, so the other keys that initView reads fall back
         * to their defaults unless the caller adds them to the arguments.
         */
        fun newInstance(mediaType: String): PhotoPickFragment {
            val args = Bundle()
            args.putString("INTENT_TYPE_SHOW", mediaType)
            val fragment = PhotoPickFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * 是否来自插件
     */
    private var fromPlugin = false

    /**
     * These caps are checked in onBadgeClick before a new selection; with 9 pictures already
     * selected, another picture badge tap shows a toast and changes nothing.
     */
    private var maxPhotoCount = 9
    private var maxVideoCount = 1
    /**
     * 自定义视频长度筛选
     */
    private var customDuration = 0
    private var comeFrom: Int = 0

    /**
     * Typed as nullable, so every use goes through a safe call and the picture and video counts
     * default to 0.
     */
    private val selectManager: PhotoSelectManager? by lazy { PhotoSelectManager.getInstance() }

    private var adapter: PhotoPickAdapter? = null
    private var recyclerView: RecyclerView? = null
    private var emptyView: TextView? = null

    /**
     * Set in initView: true for "INTENT_SHOW_PIC", "INTENT_SHOW_BOTH" or any unknown value, and
     * false only for "INTENT_SHOW_VIDEO".
     */
    private var showImages = true
    /**
     * 1048576 is 1024 * 1024; a GIF whose originSize exceeds it cannot be selected, and the value
     * is also formatted into the toast.
     */
    private val maxFileSize = 1048576

    /**
     * Null when there are no arguments, in which case applyMediaFilter matches no branch and the
     * adapter never receives items.
     */
    private val showType: String? by lazy { arguments?.getString("INTENT_TYPE_SHOW") }

    /**
     * 向上查找实现了Listener的父fragment，找不到时使用所在的Activity
     */
    private val listener by lazy {
        // Resolved once on first use and then cached; it is null when neither an ancestor nor the
        // activity implements Listener, and every callback is then skipped.
        var ret: Fragment? = parentFragment
        while (ret != null && ret !is Listener) {
            ret = ret.parentFragment
        }
        var pickFragmentListener = ret as? Listener
        if (pickFragmentListener == null) {
            pickFragmentListener = activity as? Listener
        }
        return@lazy pickFragmentListener
    }

    private fun initView(view: View) {
        setupRecyclerView(view)
        emptyView = view.findViewById(R.id.v30)
        arguments?.run {
            // This local defaults to "INTENT_SHOW_BOTH" when the key is missing, unlike the
            // showType property, which stays null.
            val showType = getString("INTENT_TYPE_SHOW", "INTENT_SHOW_BOTH")
            comeFrom = getInt("INTENT_TYPE_COMEFROM", 0)
            customDuration = getInt("INTENT_TYPE_CUSTOM_DURATION", 0)
            fromPlugin = getBoolean("from_plugin", false)
            goFocus = getBoolean("go_focus", true)
            showImages = TextUtils.equals(showType, "INTENT_SHOW_PIC") || !TextUtils.equals(showType, "INTENT_SHOW_VIDEO")
        }
    }

    private fun observePhotos() {
        // Each media list the view model emits replaces the adapter's contents through
        // applyMediaFilter.
        viewModel.collectAllPhotoState {
            applyMediaFilter(it)
        }
        // Every selection-state emission recomputes the mask, including emissions caused by this
        // fragment's own updateSelectPhotoState calls.
        repeatOnResumed(Lifecycle.State.CREATED) {
            viewModel.collectSelectPhotoState {
                updateMaskView()
            }
        }
    }

    /**
     * Scoped to the activity, so all fragments in the same activity share one instance and its
     * photo and selection state.
     */
    private val viewModel: PhotoPickViewModel by viewModels(ownerProducer = { requireActivity() })


    /**
     * mediaType 1 is treated as a picture and 2 as a video. Only the single-type branches show or
     * hide the empty view; the both branch leaves it as it was.
     */
    private fun applyMediaFilter(medias: List<PhotoItem>) {
        when (showType) {
            "INTENT_SHOW_PIC" -> {//仅显示图片
                val picture = medias.filterTo(arrayListOf()) { it.mediaType == 1 }
                adapter?.setItems(picture)
                if (picture.isEmpty()) {
                    emptyView?.visibility = View.VISIBLE
                    emptyView?.text = "相册中没有图片"
                } else {
                    emptyView?.visibility = View.GONE
                }
            }
            "INTENT_SHOW_BOTH" -> {//显示图片和视频
                adapter?.setItems(medias)
            }
            "INTENT_SHOW_VIDEO" -> {//仅显示视频
                val videos = medias.filterTo(arrayListOf()) { it.mediaType == 2 }
                adapter?.setItems(videos)
                if (videos.isEmpty()) {
                    emptyView?.visibility = View.VISIBLE
                    emptyView?.text = "相册中没有视频"
                } else {
                    emptyView?.visibility = View.GONE
                }
            }
        }
    }


    private val viewClickListener: ViewClickListener = object : ViewClickListener {
        override fun onPhotoClick(view: View, photoItem: PhotoItem) {
            listener?.onPhotoSelected(photoItem)
        }

        // A video is refused while any picture is selected; otherwise the tap goes straight to the
        // listener, which decides what to do with it.
        override fun onVideoClick(view: View, mPhotoItem: PhotoItem) {
            // 已经选择了图片时不能再选视频
            val p = selectManager?.countPics() ?: 0
            if (p > 0 && mPhotoItem.mediaType == 2) {
                ToastUtils.showToast(
                    BaseApplication.getContext(),
                    StringUtils.getString(R.string.Xf)
                )
                return
            }
            listener?.onPhotoSelected(mPhotoItem)
        }


        // Checks run in a fixed order: null guard, then the no-mixing rule, then the toggle. For
        // example, with one video selected, tapping a picture's badge shows R.string.Xf and
        // returns without touching the selection.
        override fun onBadgeClick(view: View?, mPhotoItem: PhotoItem?) {
            if (view == null || mPhotoItem == null) {
                return
            }
            // 图片和视频不能同时选择
            val pvideo = selectManager?.countVideos() ?: 0
            if ((pvideo > 0 && mPhotoItem.mediaType == 1) ||
                ((selectManager?.countPics() ?: 0) > 0 && mPhotoItem.mediaType == 2)
            ) {
                ToastUtils.showToast(requireContext(), R.string.Xf)
                return
            }
            // The badge view must be a TextView; the cast throws otherwise.
            val tvSelectedNumber = view as TextView
            if (selectManager?.isSelected(mPhotoItem) == true) {
                // 已经选中
                tvSelectedNumber.text = ""
                tvSelectedNumber.setBackgroundResource(R.drawable.k4)

                // 更新选中的位置
                selectManager?.unselect(mPhotoItem, object : PhotoSelectManager.OnPhotoItemSelectedIndexDecrease {
                    override fun onSelectedIndexDecrease(photoItem: PhotoItem) {
                        this@PhotoPickFragment.onSelectIndexDecreased(photoItem)
                    }
                })

                refreshAdapter()
                updateMaskView()

                // 发送事件
                val data = selectManager?.getSelectedMap()?.values?.map { it as PhotoItem }
                data?.let {
                    viewModel.updateSelectPhotoState(it)
                }

                // 通知选中变化
                listener?.onSelectionChanged()
            } else {
                // The size check applies only to new selections whose mime type is exactly
                // "image/gif".
                if ("image/gif" == mPhotoItem.mimeType) {

                    // 做gif的检测
                    if (mPhotoItem.originSize > maxFileSize) {
                        ToastUtils.showToast(
                            BaseApplication.getContext(),
                            StringUtils.getString(com.bralefen.im.R.string.x1, maxFileSize)
                        )
                        return
                    }
                }

                // 选择图片数量限制
                val pcount = selectManager?.countPics() ?: 0
                if (pcount >= maxPhotoCount) {
                    ToastUtils.showToast(
                        BaseApplication.getContext(),
                        StringUtils.getString(R.string.Qf, maxPhotoCount)
                    )
                    return
                }

                // 选择视频数量限制
                val vcount = selectManager?.countVideos() ?: 0
                // Because mixing was refused above, this cap only stops a second video: with one
                // video selected and maxVideoCount 1, 1 >= 1 shows R.string.Of.
                if (vcount >= maxVideoCount) {
                    ToastUtils.showToast(
                        BaseApplication.getContext(),
                        StringUtils.getString(R.string.Of, maxVideoCount)
                    )
                    return
                }

                // 选中
                selectManager?.select(mPhotoItem)
                tvSelectedNumber.setBackgroundResource(R.drawable.j4)

                updateMaskView()

                val data = selectManager?.getSelectedMap()?.values?.map { it as PhotoItem }
                data?.let {
                    viewModel.updateSelectPhotoState(it)
                }

                // 通知选中变化
                listener?.onSelectionChanged()
            }

        }
    }


    private fun setupRecyclerView(view: View) {
        recyclerView = view.findViewById<View>(R.id.qN) as RecyclerView
        recyclerView?.layoutManager = GridLayoutManager(requireContext(), 4)

        recyclerView?.setHasFixedSize(true)
        adapter = PhotoPickAdapter(requireContext(), recyclerView, PhotoItemView.WIDTH)
        // Called once the adapter exists, so a selection already held by the manager masks cells
        // from the first layout.
        updateMaskView()
        adapter?.setViewClickListener(viewClickListener)
        recyclerView?.adapter = adapter
        recyclerView?.addItemDecoration(InternalDivider())
        // With prefetch off and a view cache size of 0, cells that scroll back into view are
        // rebound by the adapter rather than reused from the cache.
        recyclerView?.layoutManager?.setItemPrefetchEnabled(false)
        recyclerView?.setItemViewCacheSize(0)
    }

    fun refreshAdapter(){
        adapter?.refresh()
    }

    /**
     * The first adapter item stands in for the album being shown. The method returns early when
     * the list is empty or that album's bucketID differs from the item's. When the item's position
     * is -1, it copies the position from an equal item in the list, then redraws.
     */
    fun onSelectIndexDecreased(photoItem: PhotoItem) {
        val currentMedias = adapter?.getItems()
        val currentMedia = if (currentMedias != null && currentMedias.isNotEmpty()) currentMedias[0] else null
        // 判断当前的这个是否已经释放了
        if (currentMedia == null) {
            return
        }

        // 获取的图片 bucketID一样，才能取到数据position
        if (currentMedia.bucketID != photoItem.bucketID) {
            return
        }

        // 位置未知时从当前列表中查找
        if (photoItem.position == -1 && currentMedias!= null && currentMedias.isNotEmpty()) {
            for (item in currentMedias) {
                if (item == photoItem) {
                    photoItem.position = item.position
                    break
                }
            }
        }

        refreshAdapter()
        updateMaskView()
    }

    /**
     * Pictures take precedence: with 2 pictures selected the mode is "INTENT_SHOW_PIC"; with only
     * a video it is "INTENT_SHOW_VIDEO"; with nothing selected it is "INTENT_SHOW_BOTH". The
     * adapter receives the mode through both setMaskMode and applyMaskMode.
     */
    fun updateMaskView() {
        if (adapter == null || selectManager == null) {
            return
        }
        var showMode: String? = "INTENT_SHOW_BOTH"
        if ((selectManager?.countPics() ?: 0) > 0) {
            showMode = "INTENT_SHOW_PIC"
            adapter?.setMaskMode( "INTENT_SHOW_PIC")
        } else if ((selectManager?.countVideos() ?: 0)  > 0) {
            showMode = "INTENT_SHOW_VIDEO"
            adapter?.setMaskMode("INTENT_SHOW_VIDEO")
        } else {
            adapter?.setMaskMode("INTENT_SHOW_BOTH")
        }
        StringBuilder().append("updateAdapterMaskView showMode = ").append(showMode)
        adapter?.applyMaskMode(showMode)
    }

    /**
     * goFocus is overwritten from the "go_focus" argument in initView; both flags start true.
     */
    private var goFocus = true
    private var initialFocus = true

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.f7, container, false)
    }

    /**
     * initView must precede observePhotos, because the collectors write into the adapter and empty
     * view that initView creates.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
        observePhotos()
    }

    private class InternalDivider : RecyclerView.ItemDecoration() {

        /**
         * Adds 1dp on every side, so neighbouring cells end up 2dp apart and the grid's outer edge
         * is inset by 1dp.
         */
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)

            val margin = DisplayUtils.dip2px(1f)
            outRect.left = margin
            outRect.top = margin
            outRect.right = margin
            outRect.bottom = margin
        }
    }

//    由父fragment或所在的Activity实现
    interface Listener {

        /**
         * 选中变化回调
         */
        fun onSelectionChanged()

        /**
         * 点击图片回调
         */
        fun onPhotoSelected(photoItem: PhotoItem)

    }
}
