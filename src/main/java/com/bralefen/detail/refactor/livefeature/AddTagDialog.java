package com.bralefen.detail.refactor.livefeature;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.bralefen.R;
import com.bralefen.main.activedialog.manager.DialogShowListener;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.utils.ToastUtils;

import org.json.JSONObject;

/**
 * The room's dialog for giving the anchor an impression tag: one text box; sending posts it as the
 * anchor's impression label (the same request the tag page sends) and closes the dialog.
 */
public class AddTagDialog extends Dialog {
    private final String uid;
    private final String roomId;

    public AddTagDialog(Activity activity, String uid, String roomId, DialogShowListener listener) {
        super(activity);
        this.uid = uid;
        this.roomId = roomId;
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText input = new EditText(activity);
        input.setHint(R.string.add_tag_hint);
        Button send = new Button(activity);
        send.setText(R.string.add_tag_send);
        send.setOnClickListener(v -> {
            String text = input.getText().toString().trim();
            if (TextUtils.isEmpty(text)) {
                return;
            }
            submit(text);
            dismiss();
        });
        layout.addView(input);
        layout.addView(send);
        setContentView(layout);
    }

    private void submit(String tag) {
        JsonRequest request = new JsonRequest(1, HttpConstant.Tags.SET_IMPRESSION_LABEL, null);
        JSONObject label = new JSONObject();
        try {
            label.put("name", tag);
            label.put("kind", "0");
        } catch (Exception ignored) {
        }
        request.addPostParameter("label", label.toString());
        request.addPostParameter("uid", uid);
        request.addPostParameter("roomid", roomId);
        HttpClient.executeAsync(request);
        ToastUtils.showToast(getContext(), getContext().getString(R.string.tags_saved));
    }
}
