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
        onGiftButtonClick(tab);
    }

    default void showExternalGift() {
    }

    default void sendFastGift(FastGift fastGift) {
        onFastGiftClick(fastGift);
    }

    default void share() {
        onShareClick();
    }

    default void cutScreen() {
        onCutScreenClick();
    }

    default void startRecord() {
    }

    default void toggleDanmaku() {
    }

    default void enlarge() {
        onEnlargeClick();
    }

    default void reduce() {
        onReduceClick();
    }

    default void exitMode() {
        dismissMode();
    }

    default void closeLive() {
        onCloseLive();
    }

    // The legacy room (LiveBase) takes the bar's presses under these names; the bar's own names
    // above hand on to them.
    default void onShareClick() {
    }

    default void onGiftButtonClick(String from) {
    }

    default void sendMessage(String msg) {
    }

    default void dismissMode() {
    }

    default void onInputAction() {
    }

    default void onCloseLive() {
    }

    default void onMoreClick() {
    }

    default void onFastGiftClick(FastGift item) {
    }

    default void onCutScreenClick() {
    }

    default void onEnlargeClick() {
    }

    default void onReduceClick() {
    }

    default void showInputPanel(boolean isShowFastGift) {
    }

    default void refreshExternalGiftSequence() {
    }

    default void onWatchMoreClick() {
    }

    default void onCountdown(long countDown) {
    }

    default void onBottomAction() {
    }
}
