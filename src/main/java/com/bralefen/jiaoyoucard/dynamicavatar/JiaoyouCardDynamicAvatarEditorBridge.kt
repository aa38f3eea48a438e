/*
 * Connects a media picker and a dynamic avatar editor to the card feature through Intents. A
 * caller first turns the picker's returned Intent into one readable video Uri, passes that Uri to
 * buildInput to get the editor settings, and later turns the editor's result code and Intent into
 * Success, Failure or Canceled. buildResultIntent writes the two applied avatar URLs under the
 * same extra keys that parseEditorResult reads, so the two must stay in step. The object keeps no
 * state between calls.
 */
package com.bralefen.jiaoyoucard.dynamicavatar

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import com.bralefen.dynamicavatar.editor.api.DynamicAvatarEditResult
import com.bralefen.dynamicavatar.editor.api.DynamicAvatarEditor
import com.bralefen.dynamicavatar.editor.api.DynamicAvatarEditorError
import com.bralefen.dynamicavatar.editor.api.DynamicAvatarEditorErrorMessage
import com.bralefen.dynamicavatar.editor.api.DynamicAvatarEditorException
import com.bralefen.dynamicavatar.editor.api.DynamicAvatarEditorInput
import com.bralefen.dynamicavatar.editor.api.DynamicAvatarEditorLauncher
import com.bralefen.jiaoyoucard.R
import com.bralefen.picturecreate.manager.PhotoItem
import java.io.File

object JiaoyouCardDynamicAvatarEditorBridge {
    /**
     * The outcome of the editor screen. Only the success case carries the applied avatar URLs, and
     * either URL is null when the Intent lacks that extra.
     */
    sealed class EditorResult {
        data class Success(
            val result: DynamicAvatarEditResult,
            val appliedStaticAvatarUrl: String?,
            val appliedDynamicAvatarMp4Url: String?
        ) : EditorResult()

        data class Failure(
            val message: String,
            val error: DynamicAvatarEditorError?
        ) : EditorResult()

        data object Canceled : EditorResult()
    }

    /**
     * The outcome of picking a video. On success the chosen item is paired with a Uri that
     * resolveSourceUri found readable at parse time.
     */
    sealed class PickerResult {
        data class Success(
            val photoItem: PhotoItem,
            val sourceVideoUri: Uri
        ) : PickerResult()

        data class Failure(
            val message: String
        ) : PickerResult()
    }

    /**
     * Editor limits: at least 6 s of video, an input of up to 60 minutes (3,600,000 ms, the
     * "视频超过60分钟" message) and 200 MiB (209,715,200 bytes), a long edge of 2048 px, and the
     * card's logo on the confirm button.
     */
    fun buildInput(sourceVideoUri: Uri): DynamicAvatarEditorInput {
        return DynamicAvatarEditorInput(
            sourceVideoUri = sourceVideoUri,
            source = "jiaoyou_card_dynamic_avatar",
            minDurationMs = 6_000L,
            maxInputDurationMs = 3_600_000L,
            maxInputBytes = 200L * 1024 * 1024,
            maxResolutionLongEdgePx = 2048,
            confirmButtonText = "保存头像",
            confirmBadgeIconResId = R.drawable.jiaoyou_card_dynamic_avatar_logo
        )
    }

    fun parsePickerResult(context: Context, data: Intent?): PickerResult {
        val selectedItems = extractPendingPublishItems(data)
        // Null data, a missing extra, zero items and two or more items all fail the same way. For
        // example, picking three videos gives the same prompt as picking none.
        if (selectedItems == null || selectedItems.size != 1) {
            return PickerResult.Failure(message = "请选择一个视频")
        }

        val videoItem = selectedItems[0]
        // Only an item whose mediaType equals 2 continues. Any other value gets the same message
        // as a wrong item count.
        if (videoItem.mediaType != 2) {
            return PickerResult.Failure(message = "请选择一个视频")
        }

        // When neither the content Uri nor the file path of the item can be read, the caller gets
        // a separate re-pick message.
        val sourceVideoUri = resolveSourceUri(context, videoItem)
            ?: return PickerResult.Failure(message = "无法读取视频，请重新选择")
        return PickerResult.Success(
            photoItem = videoItem,
            sourceVideoUri = sourceVideoUri
        )
    }

    fun parseEditorResult(resultCode: Int, data: Intent?): EditorResult {
        // RESULT_OK is decided by launchEditor's Result. Every other code, RESULT_CANCELED
        // included, is decided by the error stored in the Intent.
        return if (resultCode == Activity.RESULT_OK) {
            val launchResult = DynamicAvatarEditorLauncher.launchEditor(data)
            // The applied URLs are read from the same Intent. With null data both are null, but
            // the edit result still counts as success.
            launchResult.fold(
                onSuccess = { result ->
                    EditorResult.Success(
                        result = result,
                        appliedStaticAvatarUrl = data?.getStringExtra("com.bralefen.jiaoyoucard.dynamicavatar.extra.APPLIED_STATIC_AVATAR_URL"),
                        appliedDynamicAvatarMp4Url = data?.getStringExtra("com.bralefen.jiaoyoucard.dynamicavatar.extra.APPLIED_DYNAMIC_AVATAR_MP4_URL")
                    )
                },
                onFailure = { throwable ->
                    val error = throwable.toEditorError()
                    EditorResult.Failure(
                        message = throwable.failureMessage(),
                        error = error
                    )
                }
            )
        } else {
            val error = DynamicAvatarEditor.getErrorFromIntent(data)
            // A missing error is treated like the user backing out, so a non-OK code with no error
            // never shows a failure message.
            if (error == null || error == DynamicAvatarEditorError.UserCanceled) {
                EditorResult.Canceled
            } else {
                // VideoTooLong gets the fixed 60-minute text, the same one failureMessage uses.
                // Other errors get the library's messageFor text.
                EditorResult.Failure(
                    message = if (error == DynamicAvatarEditorError.VideoTooLong) {
                        "视频超过60分钟，请选择更短的视频"
                    } else {
                        DynamicAvatarEditorErrorMessage.messageFor(error)
                    },
                    error = error
                )
            }
        }
    }

    fun buildResultIntent(
        result: DynamicAvatarEditResult,
        appliedStaticAvatarUrl: String,
        appliedDynamicAvatarMp4Url: String
    ): Intent {
        // These keys must match the ones parseEditorResult reads, or the applied URLs come back as
        // null on the other side.
        return DynamicAvatarEditor.createResultIntent(result).apply {
            putExtra("com.bralefen.jiaoyoucard.dynamicavatar.extra.APPLIED_STATIC_AVATAR_URL", appliedStaticAvatarUrl)
            putExtra("com.bralefen.jiaoyoucard.dynamicavatar.extra.APPLIED_DYNAMIC_AVATAR_MP4_URL", appliedDynamicAvatarMp4Url)
        }
    }

    private fun extractPendingPublishItems(data: Intent?): ArrayList<PhotoItem>? {
        val intent = data ?: return null
        // API 33 added the typed overload, so older releases need the deprecated untyped call.
        return if (Build.VERSION.SDK_INT >= 33) {
            intent.getParcelableArrayListExtra("pending_publish", PhotoItem::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getParcelableArrayListExtra("pending_publish")
        }
    }

    // Prefers a readable content/file Uri, falling back to the raw file path.
    private fun resolveSourceUri(context: Context, item: PhotoItem): Uri? {
        // A readable imageUri wins. For example, an unreadable content Uri together with a
        // readable path yields a file Uri built from that path.
        item.imageUri?.takeIf { candidate -> candidate.isReadableUri(context) }?.let { return it }
        item.path?.takeIf { it.isNotBlank() }?.let { path ->
            val file = File(path)
            if (file.canRead()) {
                return Uri.fromFile(file)
            }
        }
        return null
    }

    private fun Uri.isReadableUri(context: Context): Boolean {
        // Uri.EMPTY is rejected before any I/O is tried.
        if (this == Uri.EMPTY) return false
        // file Uris are checked with File.canRead instead of by opening a descriptor, and one with
        // no path is unreadable.
        if (scheme == "file") {
            val filePath = path ?: return false
            return File(filePath).canRead()
        }
        return try {
            // Access is tested by opening a read descriptor and closing it at once. A null
            // descriptor or any exception counts as unreadable.
            context.contentResolver.openAssetFileDescriptor(this, "r")?.use { true } ?: false
        } catch (_: Exception) {
            false
        }
    }

    private fun Throwable.toEditorError(): DynamicAvatarEditorError? {
        // Only a DynamicAvatarEditorException yields an editor error. Any other throwable maps to
        // null.
        return (this as? DynamicAvatarEditorException)?.editorError
    }

    private fun Throwable.failureMessage(): String {
        val error = toEditorError()
        return if (error == DynamicAvatarEditorError.VideoTooLong) {
            "视频超过60分钟，请选择更短的视频"
        } else {
            // Non-editor throwables, and exceptions that carry no error, fall back to the generic
            // retry message.
            error?.let(DynamicAvatarEditorErrorMessage::messageFor) ?: "动态头像编辑失败，请重试"
        }
    }
}
