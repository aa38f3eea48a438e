package com.bralefen.video_render;

import android.graphics.Rect;

import org.json.JSONObject;

/** What a render view tells its owner: frames, sizes, playback and engine events. */
public interface IVideoRenderListener {
    void onFirstFrameAvailable(String playerId, int type, String url);

    void onSizeChanged(int width, int height);

    void onItemSizeChanged(int index, Rect area);

    void notifyToast(String toast, int length);

    void onTargetFrame(byte[] datas, int type, int u);

    void onCompletion();

    void onBufferingStart();

    void onBufferingStop();

    void onBufferingProgress(int percent);

    void onError(int what, long extra);

    void onInfo(int what, long extra);

    void onCocosInited(String params);

    void onCocosError(String error);

    void onCocosStop(String param);

    int onCocosCallSecureAPI(String apiName, JSONObject params);

    void onCocosCommonNotify(String type, int arg1);

    default void onSeiMeta(int type, long pts, byte[] meta) {
    }

    default void onCustomizeSeiMeta(int type, byte[] meta, byte[] param) {
    }

    default void onByteEffectError(int status, Object extras) {
    }
}
