package com.bralefen.detail.refactor.livefeature.actionbar;

/**
 * What the live room's bottom bar asks its room to do when one of its buttons is pressed. A room
 * handles the buttons it shows; a press that a room does not handle does nothing.
 */
public interface IPlayBottomAction {

    default void onBottomButtonClick(String key) {
    }

    default void showInput(boolean isEmoji) {
    }

    default void showMessage() {
    }

    default void showImChat(long uid) {
    }

    default void showGiftPanel(String tab) {
    }

    default void showExternalGift() {
    }

    default void sendFastGift(FastGift fastGift) {
    }

    default void share() {
    }

    default void cutScreen() {
    }

    default void startRecord() {
    }

    default void toggleDanmaku() {
    }

    default void enlarge() {
    }

    default void reduce() {
    }

    default void exitMode() {
    }

    default void closeLive() {
    }
}
