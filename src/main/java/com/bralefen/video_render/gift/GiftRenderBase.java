package com.bralefen.video_render.gift;

import android.graphics.Rect;

import com.bribenor.BaseSurface;
import com.bribenor.FaceUBaseSurface;

/**
 * A gift renderer of the render engine (written for the build from GiftRenderPlayList's use): it
 * shows the gift of a folder for a user through the surface it plays now, and tells its listener
 * which item of the gift plays where and when the gift ended or failed.
 */
public abstract class GiftRenderBase {

    /** Hears a gift renderer and answers its questions about the room (scene, faces, seats). */
    public interface GiftRenderListener {
        String getGiftScene();

        void setFaceFind(String uid, boolean find);

        int getGiftFaceInfo(String uid, FaceUBaseSurface.FaceUFaceInfo[] infos, boolean hasFaceU, long timeStamp);

        GiftRenderPlayList.SeatRectInfo getSeatRectInfo(String uid);

        /** Item index of the gift plays in rect (renderer coordinates, null: the whole screen); mode -1 keeps the widget's. */
        void onPlayItem(int index, Rect rect, int mode, boolean mirror);

        void onShowSuccessed();

        void onShowFailed(String error);
    }

    /** The surface that plays the gift's current item; null between items. */
    protected BaseSurface baseSurface;

    protected GiftRenderListener listener;

    public void setListener(GiftRenderListener listener) {
        this.listener = listener;
    }

    /** Shows the gift of dir for userId on a screen of width x height; false when it cannot be shown. */
    public abstract boolean show(String dir, String userId, int width, int height, String giftName, boolean isLive, boolean enableFace);
}
