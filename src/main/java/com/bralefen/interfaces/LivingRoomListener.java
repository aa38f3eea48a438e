package com.bralefen.interfaces;

/**
 * Asked by a pop-up opened over a room (the private-message pop-up) whether it sits in a live room.
 */
public interface LivingRoomListener {
    boolean isInLivingRoom();
}
