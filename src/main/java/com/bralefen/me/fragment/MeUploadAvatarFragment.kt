/*
 * Shows the avatar editing screen as Compose content and sends each user choice to another
 * activity, handling what comes back. A static photo goes to the photo source chooser, and its
 * returned file path goes to the view model for upload. A dynamic avatar goes through two launches
 * in turn: the video picker first, then the submit editor with the chosen video, and the editor's
 * result refreshes the avatar. The view model is shared with the host activity, and the screen
 * recomposes from its three flows.
 */
package com.bralefen.me.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import com.bralefen.base.BaseFragment
import com.bralefen.dialog.CustomDialogV2
import com.bralefen.finder.event.FinderEventsManager
import com.bralefen.jiaoyoucard.api.JiaoyouCardServices
import com.bralefen.jiaoyoucard.dynamicavatar.JiaoyouCardDynamicAvatarEditorBridge
import com.bralefen.user.ActivityPhotoSourceChoose
import com.bralefen.me.dynamicavatar.JiaoyouCardDynamicAvatarSubmitActivity
import com.bralefen.me.model.MeUploadAvatarViewModel
import com.bralefen.picturecreate.PhotoPickJumpHelper
import com.bralefen.utils.ToastUtils

/**
 * 我的头像上传修改Fragment
 * 使用ComposeView包装Compose代码
 */
class MeUploadAvatarFragment : BaseFragment() {
    
    /**
     * Scoped to the host activity, so this state outlives the fragment's view and any other
     * fragment of the same activity sees the same instance.
     */
    val viewModel: MeUploadAvatarViewModel by viewModels({ requireActivity() })

    /**
     * All three launchers are registered as property initializers, since AndroidX requires
     * registration before the fragment is created; this one carries the album, camera and AI works
     * choices.
     */
    private val photoSourceLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            handlePhotoSourceResult(result)
        }

    /**
     * Its success branch launches submitLauncher, so the picker and editor always run in that
     * order.
     */
    private val pickLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            handlePickerResult(result)
        }

    private val submitLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            handleEditorResult(result)
        }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Fires on every view creation, including when the fragment returns from the back stack,
        // and passes the current status service value.
        FinderEventsManager.reportUploadAvatarPageShow(JiaoyouCardServices.statusService.getStatus())
        return ComposeView(requireContext()).apply {
            setContent {
                // Each collected flow triggers recomposition when it emits, so updates from
                // refreshAvatar and uploadAndSync reach MeUploadAvatarView without any explicit
                // call.
                val staticAvatar by viewModel.staticAvatarFlow.collectAsState()
                val dynamicAvatar by viewModel.dynamicAvatarPreviewFlow.collectAsState()
                val dynamicAvatarAudit by viewModel.dynamicAvatarAuditFlow.collectAsState()

                MeUploadAvatarView(
                    url = staticAvatar,
                    dynamicAvatarPreviewUrl = dynamicAvatar,
                    showAuditBadge = dynamicAvatarAudit,
                    onFinish = { requireActivity().finish() },
                    onAlbum = { launchPhotoSource("action_upload") },
                    onCamera = { launchPhotoSource("action_camera") },
                    onAIWorks = { launchPhotoSource("pic_ai_works") },
                    onDynamicAvatar = {
                        FinderEventsManager.reportDynamicAvatarClick()
                        pickVideo()
                    }
                )
            }
        }
    }

    private fun pickVideo() {
        // Returns silently when the fragment is not attached to an activity.
        val activity = activity ?: return
        // The duration limits are in milliseconds: 1000 is one second and 3600000 is sixty
        // minutes.
        PhotoPickJumpHelper.jumpSingleVideoPick(
            activity = activity,
            launcher = pickLauncher,
            minVideoDurationMs = 1000L,
            maxVideoDurationMs = 3600000L,
            selectVideoOnThumbnailClick = true,
            onPermissionFailed = { showPermissionToast() }
        )
    }

    private fun showPermissionToast() {
        val ctx = context ?: return
        ToastUtils.showToast(ctx, "需要相册权限才能选择视频")
    }

    private fun handlePickerResult(result: ActivityResult) {
        // A cancelled or failed picker, including a back press, is dropped without feedback.
        if (result.resultCode != Activity.RESULT_OK) {
            return
        }
        val ctx = requireContext()
        // The bridge reads the picked video from the returned intent; a Failure carries a message
        // that can be shown directly to the user.
        when (val parsed = JiaoyouCardDynamicAvatarEditorBridge.parsePickerResult(ctx, result.data)) {
            is JiaoyouCardDynamicAvatarEditorBridge.PickerResult.Failure -> {
                ToastUtils.showToast(requireContext(), parsed.message)
                return
            }

            is JiaoyouCardDynamicAvatarEditorBridge.PickerResult.Success -> {
                // The editor input is built only from the source video URI, and the editor
                // activity's answer comes back through handleEditorResult.
                val input =
                    JiaoyouCardDynamicAvatarEditorBridge.buildInput(parsed.sourceVideoUri)
                submitLauncher.launch(
                    JiaoyouCardDynamicAvatarSubmitActivity.createIntent(requireContext(), input)
                )
                return
            }
        }
    }

    private fun handleEditorResult(result: ActivityResult) {
        // The result code goes to the bridge along with the data, so the bridge, not this method,
        // tells cancel from failure; Canceled needs no action.
        when (val parsed = JiaoyouCardDynamicAvatarEditorBridge.parseEditorResult(result.resultCode, result.data)) {
            is JiaoyouCardDynamicAvatarEditorBridge.EditorResult.Failure -> {
                val error = parsed.error
                StringBuilder().apply {
                    append("dynamicAvatarEditor error:")
                    append(error)
                }
                ToastUtils.showToast(requireContext(), parsed.message)
            }

            is JiaoyouCardDynamicAvatarEditorBridge.EditorResult.Success -> {
                val outputVideoUri = parsed.result.outputVideoUri
                val staticAvatarImageUri = parsed.result.staticAvatarImageUri
                StringBuilder().apply {
                    append("dynamicAvatarEditor result outputVideoUri:")
                    append(outputVideoUri)
                    append(", staticAvatarImageUri:")
                    append(staticAvatarImageUri)
                }
                // The dialog opens before the refresh, and the view model receives the applied
                // URLs from the parsed result, not the local output URIs.
                showUploadSuccessDialog()
                viewModel.refreshAvatar(parsed.appliedStaticAvatarUrl, parsed.appliedDynamicAvatarMp4Url)
            }

            JiaoyouCardDynamicAvatarEditorBridge.EditorResult.Canceled -> Unit
        }
    }

    private fun showUploadSuccessDialog() {
        // requireContext would throw if the fragment has been detached by the time the result
        // arrives.
        if (!isAdded) return
        val dialog = CustomDialogV2(requireContext()).apply {
            setTitleText("提示")
            setContentText("上传完成，审核通过后可对外展示")
            setConfirmText("知道了")
            setShowCancel(false)
        }
        dialog.show()
    }

    private fun launchPhotoSource(type: String) {
        val activity = activity ?: return
        // Asks the chooser to crop to a 1:1 square; pic_action tells it whether to open the album,
        // camera or AI works.
        val intent = Intent().apply {
            setClass(activity, ActivityPhotoSourceChoose::class.java)
            putExtra("crop", true)
            putExtra("aspectX", 1)
            putExtra("aspectY", 1)
            putExtra("pic_action", type)
        }
        photoSourceLauncher.launch(intent)
    }

    private fun handlePhotoSourceResult(result: ActivityResult) {
        if (result.resultCode != Activity.RESULT_OK) {
            return
        }
        // The chooser returns the local path of the chosen image in the "file" extra, and that
        // path is passed on for upload and sync.
        val data = result.data ?: return
        val filePath = data.getStringExtra("file")
        StringBuilder().append("filePath:").append(filePath)
        viewModel.uploadAndSync(requireContext(), filePath ?: "")
    }
}
