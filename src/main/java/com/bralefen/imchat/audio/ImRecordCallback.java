package com.bralefen.imchat.audio;

/** Told when a voice recording of the chat screen starts. */
public interface ImRecordCallback {
    void onRecordStart();
}
