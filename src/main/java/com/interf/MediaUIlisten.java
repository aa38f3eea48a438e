package com.interf;

/**
 * Hears the stages of a media controller (player, recorder, transcoder): creation done, release
 * done, pause begin/end and processing begin/end, each with an error code or a position.
 */
public interface MediaUIlisten {
    void MediaCreateEndProc(int err);

    void MediaDoneEndProc(int err);

    void MediaPauseBeginProc(int pts);

    void MediaPauseEndProc(int pts);

    void MediaProcBeginProc(int pts);

    void MediaProcEndProc(int pts);
}
