/*
 * Shows a three-column picture wall whose items live in an activity-scoped PicWallNewViewModel, so
 * the activity's other screens share that state. In onCreate the arguments seed the view model.
 * Each picsChanged pair of before and after lists is diffed into PicWallAdapter, and each failure
 * becomes a toast. Taps open PicWallOperationDialog. Its upload and camera choices record the
 * operating item in the view model, then start a photo chooser whose returned file path goes back
 * to the view model for upload. In random mode, a selection goes to the view model and the checked
 * picture is reported to a parent fragment.
 */
package com.bralefen.me.picwall

import android.app.Activity
import android.content.Context
import android.content.Intent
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
import com.bralefen.base.permission.PermissionManager
import com.bralefen.bean.WallDetail
import com.bralefen.env.AppEnvLite
import com.bralefen.kotlin.Failure
import com.bralefen.live.PrepareLiveActivity
import com.bralefen.manager.PreferenceManager
import com.bralefen.user.ActivityPhotoSourceChoose
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.ToastUtils
import com.bralefen.views.recyclerview.GridItemDecoration
import kotlin.jvm.JvmStatic

class PicWallNewFragment: BaseFragment() {

    private lateinit var picWallViewModel: PicWallNewViewModel
    private var picWallAdapter: PicWallAdapter? = null

    private var isRandom = false

    /**
     * Set in onAttach only when the parent fragment implements the interface. Otherwise it stays
     * null and selection reports are dropped.
     */
    private var randomPicSelectListener: OnRandomPicSelectListener? = null

    interface OnRandomPicSelectListener {
        fun onRandomPicSelected(picWallItem: PicWallItem?)
    }

    private var randomIsChecked = false

    private var fromModUser = false

    companion object {

        /**
         * Ignores null. setData runs before dispatchUpdatesTo, so the adapter already holds the
         * new list when it is notified. After that, the first checked item that is not the cover
         * photo, or null when there is none, is reported to the parent.
         */
        private fun PicWallNewFragment.onPicsChanged(it: Pair<List<PicWallItem>, List<PicWallItem>>?) {
            if (it == null) {
                return
            }
            val (before, after) = it
            picWallAdapter?.apply {
                setData(after)
                DiffUtil.calculateDiff(PicWallDiffCallBack(before, after))
                    .dispatchUpdatesTo(this)

                val item = after.find { items -> items.isChecked && !items.isCoverPhoto }
                randomPicSelectListener?.onRandomPicSelected(item)
                PreferenceManager.onPicWallChanged()
            }
        }

        private fun Failure?.showFailureToast() {
            if (this == null) {
                return
            }
            // Only MsgFailure carries its own text; any other failure shows the fixed fallback
            // message.
            val errorMsg = (this as? Failure.MsgFailure)?.msg ?: "操作失败，请稍候重试"

            ToastUtils.showToast(AppEnvLite.getContext(), errorMsg, false)
        }

        @JvmStatic
        fun newInstance(pics: List<WallDetail>, isRandom: Boolean, randomIsChecked: Boolean, fromModUser: Boolean) = PicWallNewFragment().apply {
            arguments = Bundle().apply {
                putParcelableArrayList("key_init_pics", ArrayList(pics))
                putBoolean("key_israndom", isRandom)
                putBoolean("key_randomischecked", randomIsChecked)
                putBoolean("key_formmoduser", fromModUser)
            }
        }
    }

    class PicWallDiffCallBack (
        private val oldList: List<PicWallItem>,
        private val newList: List<PicWallItem>
    ): DiffUtil.Callback() {
        override fun getOldListSize() = oldList.size

        override fun getNewListSize() = newList.size

        /**
         * Items match by equals, so the content check only repeats the identity check.
         */
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) =
            oldList[oldItemPosition] == newList[newItemPosition]

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) =
            areItemsTheSame(oldItemPosition, newItemPosition)
    }

    inner class PicWallClickListener : PicWallAdapter.Listener {

        private val operationListener = PicWallOperationListener()

        override fun onPicFinalSet(id: String?, width: Int, height: Int) {
            "onPicFinalSet: id:$id,imageInfo:$width,$height"
            // Without an id there is no image to update.
            id ?: return
            picWallViewModel
                .updateImageInfo(id, width, height)
        }

        override fun onPicClick(position: Int, item: PicWallItem) {
            // Taps are ignored while the view model reports that it is busy.
            if (picWallViewModel.isBusy) {
                return
            }
            PicWallOperationDialog(context!!, item, operationListener, isRandom, fromModUser).show()
        }

        override fun onPicSelect(position: Int, item: PicWallItem) {
            // Only random mode selects in place; otherwise a selection behaves like a tap and
            // opens the dialog.
            if (isRandom) {
                picWallViewModel.selectPic(position, item)
            } else {
                onPicClick(position, item)
            }
        }
    }

    inner class PicWallOperationListener : PicWallOperationDialog.Listener{

        override fun onUploadClick(picWallItem: PicWallItem) {
            val permissionManager = PermissionManager()
            permissionManager.requestStoragePermission(
                requireActivity(),
                object : PermissionManager.PermissionRequstCallBack() {
                    override fun onSuccess() {
                        // The operating item is recorded only after storage permission is granted,
                        // so it belongs to the upload that onActivityResult later starts. A
                        // refusal changes nothing.
                        picWallViewModel.setOperatingItem(picWallItem)
                        startPhotoChooser("action_upload")
                        PreferenceManager.setPicWallOperated(true)
                    }

                    override fun onFail() {

                    }
                }
            )
        }

        override fun onSetAvatarClick(picWallItem: PicWallItem) {
            picWallViewModel.setOperatingItem(picWallItem)
            picWallViewModel.setAvatar(picWallItem)
            PreferenceManager.setPicWallOperated(true)
        }

        override fun onCameraClick(picWallItem: PicWallItem) {
            try {
                // The flag is set only when the host is PrepareLiveActivity. Any exception here is
                // printed, and the photo chooser still opens.
                if (activity is PrepareLiveActivity) {
                    (activity as PrepareLiveActivity).pickingPhoto.set(true)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            picWallViewModel.setOperatingItem(picWallItem)
            startPhotoChooser("action_camera")
            PreferenceManager.setPicWallOperated(true)
        }

        private fun startPhotoChooser(type: String) {
            val intent = Intent()
            // Returns quietly when the fragment is detached. Request code 1011 must match the
            // check in onActivityResult.
            intent.setClass(activity ?: return, ActivityPhotoSourceChoose::class.java)
            intent.putExtra("crop", true)
            intent.putExtra("aspectX", 1)
            intent.putExtra("aspectY", 1)
            intent.putExtra("pic_action", type)
            startActivityForResult(intent, 1011)
        }
    }

    /**
     * Forwards the flag to both view model calls, setCheckedAll first and then checkAll.
     */
    fun setAllChecked(checkedAll: Boolean) {
        picWallViewModel.setCheckedAll(checkedAll)
        picWallViewModel.checkAll(checkedAll)
    }
    fun isRandom() = isRandom
    fun isFromModUser() = fromModUser

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 1011) {
            if (resultCode == Activity.RESULT_OK) {
                // A missing result intent returns early and leaves the operating item set.
                data ?: return
                val filePath = data.getStringExtra("file")
                "filePath:$filePath"
                picWallViewModel.uploadPicture(filePath)
            } else {
                // A cancelled or failed chooser clears the operating item, so a later upload does
                // not go to it.
                picWallViewModel.setOperatingItem(null)
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        randomPicSelectListener = parentFragment as? OnRandomPicSelectListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Scoped to the activity, so the same instance and its items outlive this fragment.
        picWallViewModel = ViewModelProviders
            .of(requireActivity())
            .get(PicWallNewViewModel::class.java)
        picWallViewModel
            .picsChanged
            .observe(this) { onPicsChanged(it) }
        // Observed with this fragment's lifecycle, so toasts stop when this fragment's
        // lifecycle ends.
        picWallViewModel
            .failure
            .observe(this) { it.showFailureToast() }

        arguments?.apply {
            randomIsChecked = getBoolean("key_randomischecked", false)
            val initPics = getParcelableArrayList<WallDetail>("key_init_pics")
            isRandom = getBoolean("key_israndom", false)
            val items = buildPicWallItems(initPics, isRandom)
            // Items are pushed only when the argument list exists, even though buildPicWallItems
            // would give one plus holder for null. Without the list, the view model keeps whatever
            // it already holds.
            if (initPics != null) {
                picWallViewModel.initItems(items)
            }
            picWallViewModel.setRandom(isRandom)
            fromModUser = getBoolean("key_formmoduser", false)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_pic_wall_new, container, false)
    }

    override fun onDestroy() {
        // Random mode keeps the activity-scoped state after this fragment is destroyed; otherwise
        // that state is cleared.
        if (!isRandom) {
            picWallViewModel.reset()
        }
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recyclerView = view.findViewById<RecyclerView>(R.id.pic_wall_list)
        picWallAdapter = PicWallAdapter(PicWallClickListener(), isRandom)
        recyclerView.adapter = picWallAdapter
        recyclerView.layoutManager = GridLayoutManager(context, 3)
        val space = DisplayUtils.dpToPx(5f)
        val topSpace = DisplayUtils.dpToPx(18f)
        recyclerView.addItemDecoration(GridItemDecoration(space,space,topSpace,0))
        recyclerView.itemAnimator = null
        // Applies the checked state from the arguments once the adapter is attached.
        setAllChecked(randomIsChecked)
    }
}
