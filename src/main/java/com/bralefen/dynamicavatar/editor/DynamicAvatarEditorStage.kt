/*
 * Stages of the editor flow, used by the fragment to route back presses.
 */
package com.bralefen.dynamicavatar.editor

enum class DynamicAvatarEditorStage {
    VideoEditing,
    ExportingVideo,
    GeneratingStaticCandidates,
    StaticAvatarSelecting,
    ReturningResult,
    Error,
}
