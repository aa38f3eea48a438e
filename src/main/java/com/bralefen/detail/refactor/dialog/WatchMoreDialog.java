package com.bralefen.detail.refactor.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * The room's "more" panel. Its entries are handed to the room through OnWatchMoreClickListener;
 * LinkCallback tells the panel the room's link state. A room handles the entries it shows.
 */
public class WatchMoreDialog extends Dialog {

    public WatchMoreDialog(Context context) {
        super(context);
    }

    public interface OnWatchMoreClickListener {
        default void onTaskClick() {
        }

        /** The room's "watch more" entry (the room passes its own click on). */
        default void onWatchMoreClick() {
        }

        default void onMessageClick() {
        }

        default void onShareClick() {
        }

        default void onReportClick() {
        }

        default void onFeedbackClick() {
        }

        default void onSettingClick() {
        }

        default void onDanmakuSettingClick() {
        }

        default void onGiftEffectClick() {
        }

        default void onScreenRecordClick(boolean isRecord) {
        }

        default void onCancelInvisibleClick() {
        }

        default void onNobleInvisible() {
        }

        default void onGuardClick() {
        }

        default void onRoomInfoClick() {
        }

        default void onStickerClick() {
        }

        default void onBackgroundPlayClick() {
        }

        default void onPkClick() {
        }

        default void openH5(String link) {
        }

        default void openHalfScreenH5(String link) {
        }

        default void onRefreshWatches() {
        }

        default void onCommentBlock() {
        }

        default void onButtonClick() {
        }

        default void onCloseLive2() {
        }

        default void onWatchPause() {
        }

        default void onNoticeShow() {
        }

        default void onOpenEquipment() {
        }

        default void onStopLiveClick() {
        }

        default void onH5Refresh() {
        }

        default void onOtherClick() {
        }

        default void onSubscriptJump(String url) {
        }

        default void onSubscriptOpen(String rid) {
        }
    }

    public interface LinkCallback {
        int getLinkState();
    }
}
