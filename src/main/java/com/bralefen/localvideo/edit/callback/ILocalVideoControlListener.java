package com.bralefen.localvideo.edit.callback;

/** Told how a draft operation of the local video editor ended. */
public interface ILocalVideoControlListener {
    void onSuccess(String videoID);

    void onFailed(String videoID, int code, int extra);
}
