/*
 * Maps each editor error to the user-facing Chinese text shown for it, and supplies the message of
 * DynamicAvatarEditorException.
 */
package com.bralefen.dynamicavatar.editor.api

object DynamicAvatarEditorErrorMessage {
    fun messageFor(error: DynamicAvatarEditorError): String {
        // The when has no else branch, and the error type is sealed, so the compiler rejects this
        // until every new case gets its own message.
        return when (error) {
            DynamicAvatarEditorError.VideoTooShort -> "视频时长不足1秒，请选择更长的视频"
            DynamicAvatarEditorError.VideoTooLong -> "视频超过2分钟，请选择更短的视频"
            DynamicAvatarEditorError.FileTooLarge -> "视频文件超过200MB，请选择较小的视频"
            DynamicAvatarEditorError.ResolutionTooLarge -> "视频分辨率超过2K，请选择较低分辨率的视频"
            DynamicAvatarEditorError.UnsupportedFormat -> "当前视频格式暂不支持，请选择其他视频"
            DynamicAvatarEditorError.MetadataUnavailable -> "无法读取视频信息，请选择其他视频"
            DynamicAvatarEditorError.PreviewUnavailable -> "视频预览失败，请选择其他视频"
            DynamicAvatarEditorError.FrameExtractionFailed -> "视频帧读取失败，请选择其他视频"
            DynamicAvatarEditorError.ExportFailed -> "视频剪切失败，请重试"
            DynamicAvatarEditorError.StaticAvatarGenerationFailed -> "静态头像生成失败，请重试"
            DynamicAvatarEditorError.UserCanceled -> "已取消动态头像编辑"
        }
    }
}
