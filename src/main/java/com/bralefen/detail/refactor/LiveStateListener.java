package com.bralefen.detail.refactor;

import com.bralefen.detail.gift.model.list.GiftHalfBean;

/**
 * State of the live room, asked by the room's parts (sofa, subscript views, battle report board,
 * bottom bar) before they show themselves. Each room implements only the states it knows; a state
 * that a room does not answer is "no".
 */
public interface LiveStateListener {

    default boolean isPreview() {
        return false;
    }

    default boolean isPreparing() {
        return false;
    }

    default boolean isLiveStarted() {
        return false;
    }

    default boolean isLiveEnded() {
        return false;
    }

    /** A closed live is an ended one unless the room tells them apart. */
    default boolean isLiveClosed() {
        return isLiveEnded();
    }

    /** The watch side's names: an ended and a closed live are the ones above. */
    default boolean isEnded() {
        return isLiveEnded();
    }

    default boolean isClosed() {
        return isLiveClosed();
    }

    default boolean isPaused() {
        return false;
    }

    default boolean isReconnecting() {
        return false;
    }

    default boolean isMuted() {
        return false;
    }

    default boolean isBlocked() {
        return false;
    }

    default boolean isDestroyed() {
        return false;
    }

    default boolean isReplay() {
        return false;
    }

    default boolean isRecording() {
        return false;
    }

    default boolean isAnchor() {
        return false;
    }

    default boolean isAudience() {
        return false;
    }

    default boolean isNormalLive() {
        return false;
    }

    default boolean isAudioLive() {
        return false;
    }

    default boolean isGameRoom() {
        return false;
    }

    default boolean isProom() {
        return false;
    }

    default boolean isPartyRoom() {
        return false;
    }

    default boolean isLinking() {
        return false;
    }

    default boolean isPking() {
        return false;
    }

    default boolean isBattling() {
        return false;
    }

    default boolean isPlayingGame() {
        return false;
    }

    default boolean isWatchLand() {
        return false;
    }

    default boolean isClearScreen() {
        return false;
    }

    default boolean isSimpleUI() {
        return false;
    }

    default boolean isAutoScrolling() {
        return false;
    }

    default boolean isSubscriptHidden() {
        return false;
    }

    default boolean isBuffEnabled() {
        return false;
    }

    default GiftHalfBean getGiftHalfBean() {
        return null;
    }
}
