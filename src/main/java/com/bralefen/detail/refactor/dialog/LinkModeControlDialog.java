package com.bralefen.detail.refactor.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bralefen.R;

/**
 * A link guest's mode panel: picks the link's mode ("video", "audio" or "ar") and switches the
 * guest's voice off or on; both are told to its listener. The mode can be picked only while the
 * mode switch is enabled.
 */
public class LinkModeControlDialog extends Dialog {

    public interface ChangeModeListener {
        void onModeChanged(String mode);

        void onVoiceChanged(boolean isOpen);
    }

    private static final String[] MODES = {"video", "audio", "ar"};
    private static final String[] MODE_NAMES = {"视频", "语音", "虚拟形象"};

    private final TextView title;
    private final RadioGroup modeGroup;
    private final CheckBox voiceOff;
    private ChangeModeListener listener;
    private boolean updating;

    public LinkModeControlDialog(Activity activity) {
        super(activity, R.style.UserMiniDialog);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        title = new TextView(activity);
        content.addView(title);
        modeGroup = new RadioGroup(activity);
        for (int i = 0; i < MODES.length; i++) {
            RadioButton button = new RadioButton(activity);
            button.setId(i + 1);
            button.setText(MODE_NAMES[i]);
            modeGroup.addView(button);
        }
        modeGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (!updating && listener != null && checkedId > 0) {
                listener.onModeChanged(MODES[checkedId - 1]);
            }
        });
        content.addView(modeGroup);
        voiceOff = new CheckBox(activity);
        voiceOff.setText("关闭声音");
        voiceOff.setOnCheckedChangeListener((button, checked) -> {
            if (!updating && listener != null) {
                listener.onVoiceChanged(checked);
            }
        });
        content.addView(voiceOff);
        setContentView(content);
        setCanceledOnTouchOutside(true);
    }

    public void setChangeModeListener(ChangeModeListener listener) {
        this.listener = listener;
    }

    /** Shows the link's id and checks its mode. */
    public void setData(String mode, String linkId, String virtualMode) {
        updating = true;
        title.setText(linkId);
        for (int i = 0; i < MODES.length; i++) {
            if (TextUtils.equals(MODES[i], mode)) {
                modeGroup.check(i + 1);
            }
        }
        updating = false;
    }

    /** In landscape the panel stands at the right edge, else at the bottom. */
    public void setLandscape(boolean landscape) {
        Window window = getWindow();
        if (window != null) {
            window.setGravity(landscape ? Gravity.END : Gravity.BOTTOM);
            window.setLayout(landscape ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT,
                    landscape ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void setModeSwitchEnabled(boolean enabled) {
        for (int i = 0; i < modeGroup.getChildCount(); i++) {
            modeGroup.getChildAt(i).setEnabled(enabled);
        }
    }
}
