/*
 * Bottom sheet of bar lobby settings. The constructor wires every row's clicks to onClick,
 * onCreate pins the window to the bottom at full width, and show refreshes the pickup count each
 * time it opens. Every row except background music dismisses the sheet before acting, while the
 * music row toggles in place so the sheet stays open. Some rows call routing and statistics
 * directly; the rest go to the optional OnSettingsClickListener, and without a listener they only
 * close the sheet.
 */
package com.bralefen.bar.widget.settings;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bralefen.bar.BusyState;
import com.bralefen.bar.R;
import com.bralefen.bar.manager.BarResManager;
import com.bralefen.bar.manager.BarStateManager;
import com.bralefen.env.AppEnvLite;
import com.bralefen.router.BarRouterWrapper;
import com.bralefen.statistics.EventAgentWrapper;

public class BarSettingDialog extends Dialog implements View.OnClickListener {
    /**
     * The dialog starts by assuming music is on, and the switch drawable is set only after a
     * click.
     */
    private boolean bgmEnabled = true;
    private View pickupView;
    private View explainView;
    private View bgmView;
    private View voiceView;
    private View topicView;
    private View veirtualView;
    private View closeView;
    private TextView pickupNumView;
    private View secretView;
    private OnSettingsClickListener listener;
    public interface OnSettingsClickListener {
        void onPickupClick();
        void onVirtualClick();
        void onTopicClick();
        void onVoiceClick();
        /**
         * Receives the state after the toggle, for example false on the first click, since
         * bgmEnabled starts true.
         */
        void onBgmChanged(boolean state);
    }

    public BarSettingDialog(Context context) {
        super(context, R.style.imchatDialog);
        setContentView(R.layout.bar_settings_dialog);
        pickupView = findViewById(R.id.bar_settings_pickup);
        pickupView.setOnClickListener(this);
        pickupNumView = (TextView) findViewById(R.id.bar_settings_pickup_num);
        explainView = findViewById(R.id.bar_settings_explain);
        explainView.setOnClickListener(this);
        // Visibility is decided once, when the dialog is built, so later changes to the explain
        // setting do not reach an existing dialog.
        explainView.setVisibility(BarResManager.getInstance().isExplainEnabled() ? View.VISIBLE : View.GONE);
        bgmView = findViewById(R.id.bar_settings_bgm);
        bgmView.setOnClickListener(this);
        voiceView = findViewById(R.id.bar_settings_voice);
        voiceView.setOnClickListener(this);
        secretView = findViewById(R.id.bar_settings_secret);
        secretView.setOnClickListener(this);
        topicView = findViewById(R.id.bar_settings_topic);
        topicView.setOnClickListener(this);
        veirtualView = findViewById(R.id.bar_settings_virtual);
        veirtualView.setOnClickListener(this);
        closeView = findViewById(R.id.bar_settings_close);
        closeView.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Full width plus bottom gravity makes the dialog sit along the bottom edge of the screen,
        // and it enters with the push animation.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        params.windowAnimations = R.style.BottomPushAnimation;
        window.setAttributes(params);
        // Pans instead of resizing and keeps the keyboard hidden when the window opens.
        window.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                        | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.bar_settings_close) {
            dismiss();
        } else if (id == R.id.bar_settings_explain) {
            dismiss();
            BarRouterWrapper.openExplain();
            EventAgentWrapper.onEvent(AppEnvLite.getContext(), "Bar_BarLobbyPage_InstructionsClick");
        } else if (id == R.id.bar_settings_voice) {
            dismiss();
            if (listener != null) listener.onVoiceClick();
            EventAgentWrapper.onEvent(AppEnvLite.getContext(), "Bar_BarLobbyPage_SoundBtnClick");
        } else if (id == R.id.bar_settings_secret) {
            dismiss();
            BarRouterWrapper.openSecret();
            // Marks the app busy after opening the secret screen, and nothing in this dialog
            // clears that flag.
            BusyState.INSTANCE.setBusy(true);
            EventAgentWrapper.onEvent(AppEnvLite.getContext(), "Bar_BarLobbyPage_MySecretClick");
        } else if (id == R.id.bar_settings_topic) {
            dismiss();
            if (listener != null) listener.onTopicClick();
        } else if (id == R.id.bar_settings_bgm) {
            // Toggles without dismissing: true becomes false, the off drawable is drawn, and the
            // listener hears onBgmChanged(false); a second click reverses all three.
            bgmEnabled = !bgmEnabled;
            updateBgmSwitch(bgmEnabled);
            if (listener != null) listener.onBgmChanged(bgmEnabled);
        } else if (id == R.id.bar_settings_virtual) {
            dismiss();
            if (listener != null) listener.onVirtualClick();
        } else if (id == R.id.bar_settings_pickup) {
            dismiss();
            if (listener != null) listener.onPickupClick();
        }
    }

    @Override
    public void show() {
        super.show();
        // Runs after super.show so the count is refreshed on every opening, not only when the
        // dialog is created.
        updatePickupNum(BarStateManager.getInstance().getCardNum());
    }

    /**
     * Formats the given count through BarStateManager and shows it in the pickup row; the null
     * check covers a layout that lacks that view.
     */
    public void updatePickupNum(int remaining) {
        BarStateManager.getInstance().getCardNum();
        if (pickupNumView != null)
            pickupNumView.setText(BarStateManager.getInstance().formatRemaining(remaining));
    }

    private void updateBgmSwitch(boolean state) {
        if (state) bgmView.setBackgroundResource(R.drawable.rounded_circle_red_yellow_switch_on);
        else bgmView.setBackgroundResource(R.drawable.rounded_circle_red_yellow_switch_off);
    }

    public void setOnSettingsClickListener(OnSettingsClickListener listener) {
        this.listener = listener;
    }
}
