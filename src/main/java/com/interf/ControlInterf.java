package com.interf;

import android.view.SurfaceHolder;

/**
 * Listener of a media control (player, recorder, transcoder): the surface is opened, the media is
 * prepared and may start (onCtrlIsCanStart), buffering, video size, seek and completion, edit and
 * subtitle information, infos and errors (true when handled).
 */
public interface ControlInterf {
    void onCtrlPlayerOpen(SurfaceHolder holder);

    void onCtrlPrepared();

    boolean onCtrlIsCanStart();

    void onCtrlBufferingUpdate(int percent);

    void onCtrlVideoSizeChanged(int width, int height);

    void onCtrlSeekComplete();

    void onCtrlCompletion();

    void onCtrlEditInfo(int what, int extra, long pos, long newPos);

    void onCtrlSubtileInfo(int what, int extra, int param1, int param2);

    boolean onCtrlInfo(int what, int extra);

    boolean onCtrlError(int what, int extra);
}
