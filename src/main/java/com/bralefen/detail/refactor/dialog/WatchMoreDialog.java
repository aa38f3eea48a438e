package com.bralefen.detail.refactor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The room's "more" panel. Its entries are handed to the room through OnWatchMoreClickListener;
 * LinkCallback tells the panel the room's link state. A room handles the entries it shows: the
 * panel shows share and private messages, the entries every room's listener handles, once the
 * room is set as its listener; a tap hands the entry to the room and closes the panel.
 */
public class WatchMoreDialog extends Dialog {

    private OnWatchMoreClickListener listener;

    public WatchMoreDialog(Context context) {
        super(context);
    }

    public WatchMoreDialog setOnWatchMoreClickListener(OnWatchMoreClickListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        LinearLayout panel = new LinearLayout(getContext());
        panel.setOrientation(LinearLayout.HORIZONTAL);
        panel.setBackgroundColor(Color.WHITE);
        if (listener != null) {
            addEntry(panel, "分享", () -> listener.onShareClick());
            addEntry(panel, "私信", () -> listener.onMessageClick());
        }
        setContentView(panel);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private void addEntry(LinearLayout panel, String text, Runnable action) {
        TextView entry = new TextView(getContext());
        entry.setText(text);
        entry.setTextColor(Color.BLACK);
        entry.setGravity(Gravity.CENTER);
        int padding = (int) (16 * getContext().getResources().getDisplayMetrics().density);
        entry.setPadding(padding, padding, padding, padding);
        entry.setOnClickListener(v -> {
            dismiss();
            action.run();
        });
        panel.addView(entry, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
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
