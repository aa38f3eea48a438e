/*
 * Shows a swipeable full-screen preview of the media items in one bucket held by the
 * PhotoSelectManager singleton, and lets the user toggle selection of the page in view. initView
 * reads the arguments from newInstance, filters the bucket and finds the start page, then builds
 * the top bar, the pager and the selection badge in that order. Each selection change goes to the
 * manager first, then the badge is redrawn and the full selected list is pushed into the
 * activity-scoped PhotoPickViewModel. Video players created by the pager adapter are kept in
 * playViews so the fragment lifecycle can pause, resume and release them.
 */
package com.bralefen.picturecreate.fragment

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.engine.glide.GlideImageLoader
import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.base.BaseFragment
import com.bralefen.imchat.photodraweeview.PhotoDraweeView
import com.bralefen.picturecreate.PhotoSelectManager
import com.bralefen.picturecreate.countPics
import com.bralefen.picturecreate.countVideos
import com.bralefen.picturecreate.manager.PhotoItem
import com.bralefen.picturecreate.view.HackyViewPager
import com.bralefen.picturecreate.viewmodel.PhotoPickViewModel
import com.bralefen.play.BralefenPlayView
import com.bralefen.utils.StringUtils
import com.bralefen.utils.ToastUtils
import com.bralefen.views.TopBarView
import uk.co.senab.photoview.PhotoViewAttacher
import com.bralefen.baseui.R as BaseUiR
import com.bralefen.im.R as ImR

/**
 * Acts as its own click listener for the select control and the close id, and implements the photo
 * tap callbacks with empty bodies.
 */
class PhotoPreViewFragment : BaseFragment(), View.OnClickListener,
    PhotoViewAttacher.OnPhotoTapListener {
    private var topBar: TopBarView? = null
    private var selectCountView: TextView? = null
    private var photoItems: ArrayList<PhotoItem>? = null
    private var selectedBackground: Drawable? = null
    private var unselectedBackground: Drawable? = null
    /**
     * Local tally of selected items: seeded from the manager in updateSelectedCount, then changed
     * by one on each toggle in onClick.
     */
    private var selectedCount = 0
    /**
     * Index into photoItems of the page in view; starts at the page matching the begin id and then
     * follows onPageSelected.
     */
    private var currentPosition = 0
    /**
     * Maximum number of selections; defaults to 9 when the argument is missing.
     */
    private var limitNum = 0
    /**
     * Set once the first video page has had its player configured; later video pages are inflated
     * without any player setup.
     */
    private var playerReady = false

    private val selectManager: PhotoSelectManager by lazy { PhotoSelectManager.getInstance() }

    // Nearest ancestor fragment implementing Listener, otherwise the hosting activity
    private val listener: Listener? by lazy {
        var fragment: Fragment? = parentFragment
        while (fragment != null && fragment !is Listener) {
            fragment = fragment.parentFragment
        }
        // Resolved on first access and cached, so reading it before the fragment is attached would
        // store null for good.
        fragment as? Listener ?: activity as? Listener
    }

    /**
     * Stays -1 until initView reads it; 1 means an image-only preview and 2 turns on single-video
     * mode (paging off, video count used for the limit).
     */
    private var mediaType = -1

    interface Listener {
        fun onClose()
    }

    companion object {
        /**
         * The Bundle keys written here are the same literals initView reads back, so renaming one
         * side breaks argument passing.
         */
        fun newInstance(
            limitNum: Int,
            beginPositionId: String,
            bucketID: String?,
            mediaType: Int
        ): PhotoPreViewFragment {
            val fragment = PhotoPreViewFragment()
            val args = Bundle()
            args.putInt("INTENT_LIMIT_PHOTO_NUM", limitNum)
            args.putString("begin_id_position", beginPositionId)
            args.putString("preview_data", bucketID)
            args.putInt("preview_media_type", mediaType)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.g7, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
    }

    private fun initView(view: View) {
        var beginPositionId = ""
        var bucketID = ""
        arguments?.let {
            // A missing media type reads as 0, which takes the non-image branch below.
            limitNum = it.getInt("INTENT_LIMIT_PHOTO_NUM", 9)
            beginPositionId = it.getString("begin_id_position", "")
            bucketID = it.getString("preview_data", "")
            mediaType = it.getInt("preview_media_type")
        }
        selectCountView = view.findViewById(R.id.dU)
        selectCountView?.visibility = View.VISIBLE
        val pb = selectManager.getBucket(bucketID)
        if (pb != null) {
            photoItems = pb.items
            // Media type 1 previews images only, so only image items are kept
            if (mediaType == 1) {
                photoItems = photoItems?.filter {
                    it.mediaType == 1
                }?.toCollection(ArrayList())
            }else{
                // Any mode other than 1 overrides the limit argument, so at most one item can be
                // picked.
                limitNum=1
            }
            // The index is computed after filtering, so it refers to the filtered list; e.g. with
            // items [video, image A, image B] and the begin id of B in mode 1, the list becomes
            // [A, B] and the position is 1.
            currentPosition = findPositionById(photoItems, beginPositionId)
        }
        // An empty list after filtering shows a toast and asks the listener to close, skipping all
        // view setup.
        if (photoItems?.isEmpty() == true) {
            ToastUtils.showToast(requireContext(), StringUtils.getString(R.string.Vf))
            listener?.onClose()
            return
        }

        // initTopBar must run before updateSelectState because it loads the unselected drawable
        // the badge uses.
        initTopBar(view)
        initViewPager(view, currentPosition)
        updateSelectedCount()
        updateSelectState()
    }

    /**
     * Linear scan comparing imageId with TextUtils.equals; returns the first match, or 0 when the
     * list is null or no id matches.
     */
    private fun findPositionById(
        previewPhotos: ArrayList<PhotoItem>?,
        beginPositionId: String
    ): Int {
        val count = previewPhotos?.size ?: 0
        for (i in (0 until count)) {
            val item = previewPhotos?.get(i)
            if (TextUtils.equals(item?.imageId, beginPositionId)) {
                return i
            }
        }
        return 0
    }

    private fun updateSelectedCount() {
        selectedCount = selectManager.getSelectedCount()
    }

    private fun initTopBar(view: View) {
        // Both badge drawables are cached here and reused by the page listener, updateSelectState
        // and onClick.
        selectedBackground = ContextCompat.getDrawable(requireContext(), ImR.drawable.M)
        unselectedBackground = ContextCompat.getDrawable(requireContext(), ImR.drawable.L)
        topBar = view.findViewById(R.id.a10)
        topBar?.leftButton?.setOnClickListener(this)
        // ARGB literal: the alpha byte 0x66 makes the dark grey bar partly see-through over the
        // preview.
        topBar?.setBackgroundColor(0x66222222)
        topBar?.rightButton?.visibility = View.GONE
        // Initial badge look only; updateSelectState replaces it once initView has built the
        // pager.
        selectCountView?.setBackgroundDrawable(selectedBackground)
        topBar?.leftButton?.setCompoundDrawablesWithIntrinsicBounds(
            BaseUiR.drawable.w3,
            0,
            0,
            0
        )
        // Routes this control to onClick, where its id toggles selection of the current page.
        view.findViewById<View>(R.id.eU).setOnClickListener(this)
    }

    private fun initViewPager(view: View, beginPosition: Int) {
        val pager = view.findViewById<HackyViewPager>(R.id.NK)
        // Video mode locks the pager, so only the start page can be reached.
        if(mediaType == 2){
            pager.setPagingEnabled(false)

        }else{
            pager.setPagingEnabled(true)

        }
        // The adapter must be set first, because setCurrentItem does nothing while the pager has
        // no adapter.
        pager.setAdapter(ImagePagerAdapter())
        pager.setCurrentItem(beginPosition)
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Badge logic here mirrors updateSelectState but uses the new position; both must
                // change together if the badge design changes.
                currentPosition = position
                val photoItem = photoItems?.get(currentPosition)
                if (selectManager.isSelected(photoItem)) {
                    selectCountView?.setBackgroundDrawable(
                        ContextCompat.getDrawable(
                            requireContext(),
                            R.drawable.P7
                        )
                    )
                    selectCountView?.setText(selectManager.getSelectedIndex(photoItem).toString())
                } else {
                    selectCountView?.text = ""
                    selectCountView?.setBackgroundDrawable(unselectedBackground)
                }
            }
        })
        // Scrolls with animation to currentPosition, which here still equals the beginPosition
        // that initView passed in.
        pager.setCurrentItem(currentPosition, true)
    }

    /**
     * Inner, so it reads photoItems, playerReady and playViews straight from the fragment.
     */
    private inner class ImagePagerAdapter : PagerAdapter() {
        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            // The key object is the page view itself, as returned by instantiateItem, so it can be
            // removed directly.
            container.removeView(obj as View)
        }

        override fun getCount(): Int {
            return photoItems?.size ?: 0
        }

        override fun instantiateItem(container: ViewGroup, position: Int): View {
            val item = photoItems?.get(position)
            lateinit var view: View
            // Media type 2 is a video, 1 is an image
            when (item?.mediaType) {
                2 -> {
                    val path = photoItems?.get(position)?.path
                    view = LayoutInflater.from(requireContext())
                        .inflate(R.layout.S9, container, false)
                    // Only the first video page ever built gets a configured BralefenPlayView, and
                    // it is stored in playViews under its position for the lifecycle callbacks.
                    if (!playerReady){
                        val videoView = view.findViewById<BralefenPlayView>(R.id.iK)
                        playViews[position] = videoView
                        videoView?.apply {
                            setVideo(path)
                            setLoop(true)
                            needStartAudio(true)
                            setCenterButtonRes(0)
                            setOnClickListener {
                                onItemClick(it)
                            }
                        }
                        playerReady = true
                    }
                }
                1 -> {
                    val path = photoItems?.get(position)?.path
                    view = LayoutInflater.from(requireContext())
                        .inflate(R.layout.G9, container, false)
                    val imageView =
                        view.findViewById<PhotoDraweeView>(R.id.au)
                    GlideImageLoader.Companion.getInstance().loadImage(
                        path, imageView, GlideImageLoader.ImageFitType.FitCenter,
                        -1, -1
                    )
                }
            }
            // The view is both added to the container and returned as the page key, which is why
            // isViewFromObject compares by identity.
            container.addView(view, 0)
            return view
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view === obj
        }

        private fun onItemClick(view: View) {
        }
    }

    override fun onPhotoTap(view: View, x: Float, y: Float) {

    }

    /**
     * Redraws the badge for currentPosition: the selected drawable with the manager's index for
     * the item, or blank text on the unselected drawable.
     */
    fun updateSelectState() {
        var photoItem = photoItems?.get(currentPosition)
        if (selectManager.isSelected(photoItem)) {
            selectCountView?.setBackgroundDrawable(
                ContextCompat.getDrawable(
                    requireContext(),
                    R.drawable.P7
                )
            )
            selectCountView?.setText(selectManager.getSelectedIndex(photoItems?.get(currentPosition)).toString())
        } else {
            selectCountView?.text = ""
            selectCountView?.setBackgroundDrawable(unselectedBackground)
        }
    }

    /**
     * Video mode uses a fixed message; otherwise the string resource is formatted with limitNum,
     * e.g. 9.
     */
    fun showLimitToast() {
        ToastUtils.showToast(
            BaseApplication.getContext(),
            if (mediaType == 2) "最多只能选择1个视频" else
                StringUtils.getString(
                    R.string.Pf,
                    limitNum
                )
        )
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.eU -> {
                val photoItem = photoItems?.get(currentPosition)
                if (selectManager.isSelected(photoItem)) {
                    // The manager is updated first, so the map read below already leaves out this
                    // item.
                    selectManager.unselect(photoItem, null)
                    selectCountView?.setBackgroundDrawable(unselectedBackground)
                    selectCountView?.text = ""
                    selectedCount--
                    val list = selectManager.getSelectedMap()?.map { it.value }?.toCollection(ArrayList())
                    if (list != null) {
                        viewModel.updateSelectPhotoState(list)
                    }
                } else {
                    // GIFs larger than 1 MB cannot be selected
                    if (photoItem != null && photoItem.mimeType == "image/gif" && photoItem.originSize > 1048576){
                        ToastUtils.showToast(
                            BaseApplication.getContext(),
                            StringUtils.getString(
                                ImR.string.x1,
                                1048576
                            )
                        )
                        return
                    }
                    // Only the kind matching the mode is counted; e.g. limitNum 9 with 9 pictures
                    // already chosen gives 9 >= 9, so the toast shows and nothing is selected.
                    val count =
                        if (mediaType == 2) selectManager.countVideos() else selectManager.countPics()
                    if (count >= limitNum) {
                        showLimitToast()
                        return
                    } else {
                        // The number select returns is what the badge shows for the new item.
                        val selectNumber = selectManager.select(photoItem)
                        selectedCount++
                        selectCountView?.setBackgroundDrawable(
                            ContextCompat.getDrawable(
                                requireContext(),
                                R.drawable.P7
                            )
                        )
                        selectCountView?.setText(selectNumber.toString())
                        val list = selectManager.getSelectedMap()?.map { it.value }?.toCollection(ArrayList())
                        if (list != null) {
                            viewModel.updateSelectPhotoState(list)
                        }
                    }
                }
            }
            // Closing is left to the listener resolved above; nothing here removes the fragment
            // itself.
            R.id.d10 -> {
                listener?.onClose()
            }
            else -> {
            }
        }
    }

    override fun onOutsidePhotoTap() {
    }

    /**
     * Activity scope means this instance is shared with the activity and any other fragment of it
     * asking for PhotoPickViewModel.
     */
    private val viewModel: PhotoPickViewModel by activityViewModels<PhotoPickViewModel>()
    /**
     * Keyed by pager position; because of playerReady it holds at most one player.
     */
    private val playViews = HashMap<Int,BralefenPlayView>()
    override fun onDestroy() {
        super.onDestroy()
        // Players are released, then the map is cleared, so no later callback reaches a released
        // player.
        playViews.forEach {
            it.value.release()
        }
        playViews.clear()
    }

    override fun onPause() {
        super.onPause()
        // Pause here and resume below follow the fragment lifecycle, so playback stops while the
        // screen is not in front.
        playViews.forEach {
            it.value.pause()
        }
    }

    override fun onResume() {
        super.onResume()
        playViews.forEach {
            it.value.resume()
        }
    }
}
