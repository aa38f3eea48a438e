/*
 * Classifies a gift as doodle, PNG or interactive, builds scripts for a user id, and loads PNGs
 * through a listener.
 */
package com.bralefen.video_render;

public interface IGiftInfo {
    boolean isDoodleGift();
    boolean isPngGift();
    boolean isInteractiveGift();
    String generateDoodleScript(String uid);
    String generateInteractiveScript(String uid);
    void loadPng(IGiftLoadListener listener);
    long getScreenShottime();
    String getReceverUid();
}
