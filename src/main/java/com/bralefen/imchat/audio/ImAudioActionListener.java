package com.bralefen.imchat.audio;

/**
 * The steps of a hold-to-record press on ImRecordView: down, long press (recording starts), a
 * move outside the button, and release as send (up) or as cancel.
 */
public interface ImAudioActionListener {
    void actionDown();

    void actionLongClick();

    void actionMove(boolean outside);

    void actionUp();

    void actionCancel();
}
