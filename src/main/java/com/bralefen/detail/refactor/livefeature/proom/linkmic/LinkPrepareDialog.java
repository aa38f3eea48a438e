/*
 * Bottom-sheet dialog for asking to join a mic link, which switches between a progress spinner, a
 * waiting "apply" state and a linked state. The constructor's mode flag sets normalMode: true
 * shows both the link and host buttons, false shows only the link button. Callers set a
 * LinkPrepareListener and then call showApplyState or showLinkedState as the link status changes.
 * Both buttons read the shared `linked` flag: while unlinked a click shows the spinner and calls
 * onApply, and while linked it calls onQuit. show() always opens in the spinner state, so no
 * button is visible until a state method runs.
 */
package com.bralefen.detail.refactor.livefeature.proom.linkmic;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.video.utils.VideoUtil;

public class LinkPrepareDialog extends Dialog {
    private LinkPrepareListener listener;
    private View statusLayout;
    private ImageView statusIcon;
    private TextView statusText;
    private ProgressBar progressBar;
    private Button linkButton;
    private Button hostButton;
    /**
     * Set once in the constructor and read again by showApplyState to choose between the
     * two-button and one-button layouts.
     */
    private boolean normalMode;//普通模式：两个按钮同时显示/主播模式：只有一个按钮
    private boolean micEnabled;
    /**
     * Written only by showApplyState (false) and showLinkedState (true); both click handlers read
     * it to decide between onApply and onQuit.
     */
    private boolean linked;
    /**
     * Captured from the layout before any restyling, so showApplyState in normal mode can restore
     * the original text colors after showLinkedState set the quit color.
     */
    private ColorStateList defaultLinkTextColors;

    public LinkPrepareDialog(@NonNull Context context, boolean isContributionMode, boolean enableMic) {
        super(context, R.style.MMTheme_DataSheet);
        setContentView(R.layout.link_prepare_dialog);
        // Must run before the mode branch below, because that branch uses the button fields that
        // initViews fills in.
        initViews(context);

        normalMode = isContributionMode;
        micEnabled = enableMic;

        if (normalMode) {
            linkButton.setText(context.getResources().getText(R.string.link_apply_normal));
            linkButton.setVisibility(View.VISIBLE);
            hostButton.setVisibility(View.VISIBLE);
        } else {
            linkButton.setText(context.getResources().getText(R.string.link_apply));
            linkButton.setVisibility(View.VISIBLE);
            hostButton.setVisibility(View.GONE);
        }
    }

    private void initViews(final Context context) {
        statusLayout = findViewById(R.id.link_status);
        statusIcon = (ImageView) findViewById(R.id.img_link_status);
        statusText = (TextView) findViewById(R.id.txt_link_status);
        progressBar = (ProgressBar) findViewById(R.id.link_prepare_progress);
        linkButton = (Button) findViewById(R.id.btn_link);
        hostButton = (Button) findViewById(R.id.btn_link_as_host);
        defaultLinkTextColors = linkButton.getTextColors();
        linkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When VideoUtil reports busy, the dialog shows the tip and closes without calling
                // the listener and without changing the linked state.
                if (VideoUtil.isBusy()) {
                    VideoUtil.showBusyTip(getContext());
                    dismiss();
                    return;
                }
                if (LinkPrepareDialog.this.linked) {
                    if (listener != null) {
                        listener.onQuit();
                    }
                } else {
                    if (listener != null) {
                        // Hiding the buttons before onApply means they cannot be tapped again
                        // until the caller reveals them with showApplyState or showLinkedState.
                        // The spinner only appears when a listener is set.
                        showProgress();
                        listener.onApply(false, LinkPrepareDialog.this.micEnabled);
                    }
                }
            }
        });
        hostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (VideoUtil.isBusy()) {
                    VideoUtil.showBusyTip(getContext());
                    dismiss();
                    return;
                }
                if (LinkPrepareDialog.this.linked) {
                    if (listener != null) {
                        listener.onQuit();
                    }
                } else {
                    if (listener != null) {
                        showProgress();
                        // Same flow as the link button, except it passes linkAsHost true. The
                        // enableMic value is always the flag given to the constructor.
                        listener.onApply(true, LinkPrepareDialog.this.micEnabled);
                    }
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The window is a fixed 280dp tall, spans the full width and sits at the bottom of the
        // screen.
        lp.height = DisplayUtils.dp2px(280.0F);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(lp);
    }

    public void setListener(LinkPrepareListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        super.show();
        // Overrides the buttons made visible in the constructor, so every show starts in the
        // waiting spinner until the caller reports a state.
        showProgress();
    }

    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);    // 进度条
        linkButton.setVisibility(View.GONE);        // 排麦和上麦按钮
        hostButton.setVisibility(View.GONE);        // 主播模式下的上麦
        statusLayout.setVisibility(View.GONE);      // 排麦状态和状态图标
    }

    /**
     * Sets linked to false so the next click applies. A null or empty status falls back to the
     * link_status_default string.
     */
    public void showApplyState(String status) {
        linked = false;
        progressBar.setVisibility(View.GONE);
        statusLayout.setVisibility(View.VISIBLE);
        statusIcon.setImageResource(R.drawable.line_icon_loading);

        if (TextUtils.isEmpty(status)) {
            statusText.setText(R.string.link_status_default);
        } else {
            statusText.setText(status);
        }

        if (!normalMode) {
            // 主播模式排麦
            linkButton.setVisibility(View.VISIBLE);
            hostButton.setVisibility(View.GONE);
            linkButton.setBackgroundResource(R.drawable.proom_apply_link_as_host);
            linkButton.setTextColor(getColor2(R.color.link_text_apply));
            linkButton.setText(R.string.link_apply);
            // The cast assumes the button's parent is a LinearLayout. Clearing leftMargin lets the
            // single button sit flush when the host button is gone.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) linkButton.getLayoutParams();
            layoutParams.leftMargin = 0;
            linkButton.setLayoutParams(layoutParams);
        } else {
            // 普通模式排麦
            linkButton.setVisibility(View.VISIBLE);
            linkButton.setText(R.string.link_apply_normal);
            // Restores the colors captured in initViews, since showLinkedState may have replaced
            // them with the quit color.
            linkButton.setTextColor(defaultLinkTextColors);
            linkButton.setBackgroundResource(R.drawable.proom_apply_link_as_normal);
            hostButton.setBackgroundResource(R.drawable.proom_apply_link_as_host);
            hostButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets linked to true so either button's click calls onQuit. In both modes only the link
     * button stays visible, restyled as a quit button.
     */
    public void showLinkedState(String status) {
        linked = true;

        progressBar.setVisibility(View.GONE);
        statusLayout.setVisibility(View.VISIBLE);
        statusIcon.setImageResource(R.drawable.line_icon_ok);

        if (TextUtils.isEmpty(status)) {
            statusText.setText(R.string.link_success_default);
        } else {
            statusText.setText(status);
        }

        linkButton.setVisibility(View.VISIBLE);
        linkButton.setBackgroundResource(R.drawable.bg_link_quit);
        linkButton.setTextColor(getColor2(R.color.link_text_quit));
        linkButton.setText(R.string.link_quit_apply);
        hostButton.setVisibility(View.GONE);
    }

    private int getColor2(int resid) {
        // Uses the single-argument Resources.getColor, which resolves the color without a theme.
        int color = getContext().getResources().getColor(resid);
        return color;
    }

    /**
     * 排麦、主播上麦、结束排麦 的事件监听
     */
    public interface LinkPrepareListener {
        /**
         * linkAsHost is true only from the host button; enableMic is the constructor's flag passed
         * through unchanged.
         */
        void onApply(boolean linkAsHost, boolean enableMic);

        void onQuit();
    }
}
