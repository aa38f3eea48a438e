package com.bralefen.video_render;

/**
 * Result of a render recording: the saved video and its cover image with the stop's result code,
 * or a failure of the recorder or of the render with its codes.
 */
public interface IVideoRenderRecorderListener {
    enum ErrorType {
        RecordError,
        RenderError
    }

    void onSuccess(String videoPath, String imagePath, int resultCode);

    void onFailed(ErrorType type, int what, int extra);
}
