package com.bralefen.imgift.manager;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.bralefen.R;
import com.bralefen.detail.gift.model.GiftModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The dialog of an IM activity gift: the gift's name, how many to send and a send button. The
 * send goes through the listener; the manager tells the dialog of the answer.
 */
public class ImActivityGiftDialogFragment extends DialogFragment {

    public static final String TAG = "ImActivityGiftDialogFragment";

    public interface OnSendListener {
        void onSend(GiftModel gift, String receiverUid, JSONObject giftInfo, long sendNum);
    }

    private GiftModel gift;
    private OnSendListener sendListener;
    private Button sendButton;

    public static ImActivityGiftDialogFragment newInstance(String uid, GiftModel gift) {
        ImActivityGiftDialogFragment fragment = new ImActivityGiftDialogFragment();
        Bundle args = new Bundle();
        args.putString("uid", uid);
        fragment.setArguments(args);
        fragment.gift = gift;
        return fragment;
    }

    public void setOnSendListener(OnSendListener listener) {
        this.sendListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        TextView name = new TextView(inflater.getContext());
        name.setText(gift != null ? gift.giftname : "");
        root.addView(name);
        final EditText count = new EditText(inflater.getContext());
        count.setInputType(InputType.TYPE_CLASS_NUMBER);
        count.setHint(R.string.im_gift_activity_count_hint);
        count.setText("1");
        root.addView(count);
        sendButton = new Button(inflater.getContext());
        sendButton.setText(R.string.im_gift_activity_send);
        sendButton.setOnClickListener(v -> send(count.getText().toString()));
        root.addView(sendButton);
        return root;
    }

    private void send(String countText) {
        if (sendListener == null || gift == null || TextUtils.isEmpty(countText)) {
            return;
        }
        long num;
        try {
            num = Long.parseLong(countText.trim());
        } catch (NumberFormatException e) {
            return;
        }
        if (num <= 0) {
            return;
        }
        JSONObject giftInfo = new JSONObject();
        try {
            giftInfo.put("quota_type", gift.getQuotaType());
        } catch (JSONException ignored) {
        }
        sendButton.setEnabled(false);
        sendListener.onSend(gift, getArguments() != null ? getArguments().getString("uid") : null, giftInfo, num);
    }

    /** The send went through. */
    public void onGiftSent() {
        if (sendButton != null) {
            sendButton.setEnabled(true);
        }
    }

    /** The send failed; the user may try again. */
    public void onGiftSendFailed() {
        if (sendButton != null) {
            sendButton.setEnabled(true);
        }
    }
}
