/*
 * Hosts the pre-live avatar editing and room-mode picking for a fragment. The constructor
 * registers a photo-picker launcher, so the container must be built while the fragment is still
 * initializing, because AndroidX rejects `registerForActivityResult` once the fragment is started.
 * `showOperationDialog` opens the picture-wall dialog, whose listener marks an operating item in
 * the shared view model before launching the photo source screen. The picker result then drives a
 * local preview update and an upload, and avatar changes come back through `avatarObserver`.
 * Room-mode clicks store the chosen group in `PrepareManager`.
 */
package com.bralefen.live.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.bralefen.base.permission.PermissionManager
import com.bralefen.bean.WallDetail
import com.bralefen.live.manager.PrepareManager
import com.bralefen.live.prepare_live.PrepareGameModeAdapter
import com.bralefen.manager.EventBusManager
import com.bralefen.manager.PreferenceManager
import com.bralefen.me.picwall.PicWallAvatar
import com.bralefen.me.picwall.PicWallItem
import com.bralefen.me.picwall.PicWallOperationDialog
import com.bralefen.me.picwall.PicWallNewViewModel
import com.bralefen.user.ActivityPhotoSourceChoose
import com.bralefen.personparty.info.PersonalPrepareInfoV2
import com.bralefen.user.UserUtils
import com.bralefen.user.UserUtilsLite
import com.bralefen.user.bean.UserBean
import com.bralefen.utils.Logger
import com.bralefen.utils.ToastUtils

class PrepareLiveVoiceContainer(private val host: Fragment) {
    private val logger: Logger = Logger(PrepareLiveVoiceContainer::class.java.simpleName)
    /**
     * Created on first use and scoped to the host fragment, so it is the same instance as any
     * other `PicWallNewViewModel` obtained from that fragment.
     */
    private val viewModel: PicWallNewViewModel by lazy { createViewModel() }
    /**
     * Kept as one instance so repeated `observe` calls in `showOperationDialog` re-add the same
     * observer rather than stacking new ones.
     */
    private val avatarObserver = Observer<PicWallAvatar?> { onAvatarSelected(it) }

    val gameModeAdapter: PrepareGameModeAdapter by lazy { createGameModeAdapter() }

    var activityResultLauncher: ActivityResultLauncher<Intent>? = null
        private set

    init {
        activityResultLauncher = host.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result -> onPickResult(result) }
    }

    /**
     * A successful result with null data does nothing, leaving the operating item set; any non-OK
     * result clears it.
     */
    private fun onPickResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            val data = result.data
            if (data != null) {
                val filePath = data.getStringExtra("file")
                // The local preview is updated before the upload starts, using the same path read
                // from the "file" extra.
                viewModel.updateLocalImage(filePath)
                viewModel.uploadPicture(filePath)
            }
        } else {
            viewModel.setOperatingItem(null)
        }
    }

    /**
     * 直播间模式选择
     */
    fun showRoomGroups(rvRoomGroups: RecyclerView?, voiceInfo: PersonalPrepareInfoV2?) {
        logger.log("prepare_v2", PrepareManager.getSelectedRoomGroup()?.name, PrepareManager.getSelectedRoomGroup()?.room)
        if (rvRoomGroups == null) return
        // The adapter and its click listener are attached only on the first call; later calls just
        // replace the list.
        if (rvRoomGroups.adapter == null) {
            rvRoomGroups.adapter = gameModeAdapter
            gameModeAdapter.setOnItemClickListener { adapter, _, position -> onGameModeItemClick(adapter, position) }
        }
        // A null `voiceInfo` or null `room_group` yields an empty list, which clears the rows
        // instead of leaving stale ones.
        val groups: MutableList<PersonalPrepareInfoV2.RoomGroupBean> = voiceInfo?.room_group?.toMutableList() ?: mutableListOf()
        gameModeAdapter.setList(groups)
    }

    private fun onGameModeItemClick(adapter: BaseQuickAdapter<*, *>, position: Int) {
        PrepareManager.setSelectedRoomGroup(gameModeAdapter.getItem(position))
        // Every row is redrawn after the new selection is stored in `PrepareManager`.
        adapter.notifyDataSetChanged()
    }

    private fun createViewModel(): PicWallNewViewModel {
        return ViewModelProvider(host)[PicWallNewViewModel::class.java]
    }

    private fun createGameModeAdapter(): PrepareGameModeAdapter {
        return PrepareGameModeAdapter()
    }

    private fun onAvatarSelected(avatar: PicWallAvatar?) {
        logger.log("showAvatarSelectDialog", avatar)
        // A null avatar or wall detail passes a null image to `UserUtils.setAvatar`.
        val newImg = avatar?.getWallDetail()?.img
        UserUtils.setAvatar(newImg)

        // Posted as sticky so subscribers that register after this point still receive it.
        UserBean(36).apply { errno = 0 }
            .let { EventBusManager.getInstance().getEventBus().postSticky(it) }
    }

    fun showOperationDialog() {
        viewModel.getAvatarLiveData().observe(host.viewLifecycleOwner, avatarObserver)
        val ctx: Context = host.requireContext()

        // The dialog is seeded with the user's current avatar.
        val detail = WallDetail(UserUtilsLite.getUserAvatar())
        val avatar = PicWallAvatar(detail)

        PicWallOperationDialog(ctx, avatar, PicWallOperationListener(), false, false).show()
    }

    inner class PicWallOperationListener : PicWallOperationDialog.Listener {
        override fun onCameraClick(picWallItem: PicWallItem) {
            // The operating item is recorded before launching so `onPickResult` applies the picked
            // image to it.
            viewModel.setOperatingItem(picWallItem)
            launchPhotoSource("action_camera")
            PreferenceManager.setPicWallChanged(true)
        }

        override fun onUploadClick(picWallItem: PicWallItem) {
            // Permission is requested first, and the picker only opens in `onSuccess`; a denial
            // leaves state untouched.
            val permissionManagerLite = PermissionManager()
            permissionManagerLite.requestStoragePermission(
                host.requireActivity(),
                object : PermissionManager.PermissionRequstCallBack() {
                    override fun onSuccess() {
                        viewModel.setOperatingItem(picWallItem)
                        launchPhotoSource("action_upload")
                        PreferenceManager.setPicWallChanged(true)
                    }

                    override fun onFail() {
                    }
                })
        }

        override fun onDeleteClick(picWallItem: PicWallItem) {
            // Avatar items cannot be deleted, so the user always keeps one avatar photo.
            if (picWallItem is PicWallAvatar) {
                ToastUtils.showToast(host.requireContext(), "请保留一张头像照片噢~", false)
                return
            }
            viewModel.setOperatingItem(picWallItem)
            viewModel.deleteItem(picWallItem)

            PreferenceManager.setPicWallChanged(true)
        }

        private fun launchPhotoSource(type: String) {
            val ctx: Context = host.requireContext()
            val intent = Intent()
            intent.setClass(ctx, ActivityPhotoSourceChoose::class.java)
            // Requests a square crop with a 1:1 aspect ratio; `pic_action` tells the chooser
            // whether to open the camera or the gallery.
            intent.putExtra("crop", true)
            intent.putExtra("aspectX", 1)
            intent.putExtra("aspectY", 1)
            intent.putExtra("pic_action", type)
            activityResultLauncher?.launch(intent)
        }
    }
}
