package com.bralefen.imchat.api;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.imchat.utils.ImChatUitl;
import com.bumptech.glide.Glide;
import com.engine.logfile.LogManagerLite;

/**
 * Asks the user to allow the app's notifications where they are switched off: a dialog (with the
 * host's avatar when one is given) whose button opens the app's notification settings. Nothing
 * shows while notifications are allowed or when the context is not a running activity.
 */
public class OpenAppNotificationApi {

    private static final String TAG = "OpenAppNotificationApi";

    private static final OpenAppNotificationApi INSTANCE = new OpenAppNotificationApi();

    public static OpenAppNotificationApi getInstance() {
        return INSTANCE;
    }

    /**
     * @param scene    where the guide is asked for (written to the log)
     * @param followed whether the user has just followed the host
     * @param avatar   the host's avatar URL, or empty
     * @return whether the dialog was shown
     */
    public boolean showNotificationGuide(Context context, String scene, boolean followed, String avatar) {
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return false;
        }
        if (ImChatUitl.isNotificationEnabled(context)) {
            return false;
        }
        LogManagerLite.getInstance().log(TAG, "notification guide, scene=" + scene + ", followed=" + followed);
        showGuide(context, avatar, null, null);
        return true;
    }

    /**
     * The same request with the caller's title and text and no avatar, as the chat screen asks
     * it after a message was sent.
     *
     * @return whether the dialog was shown
     */
    public boolean showOpenNotificationDialog(Activity activity, String title, String content) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        if (ImChatUitl.isNotificationEnabled(activity)) {
            return false;
        }
        showGuide(activity, null, title, content);
        return true;
    }

    private static void showGuide(final Context context, String avatar, String title, String content) {
        Dialog dialog = new Dialog(context, R.style.imchatDialog);
        dialog.setContentView(R.layout.dialog_open_notification_guide);
        ImageView avatarView = dialog.findViewById(R.id.notification_guide_avatar);
        if (TextUtils.isEmpty(avatar)) {
            avatarView.setVisibility(View.GONE);
        } else {
            Glide.with(context).load(avatar).into(avatarView);
        }
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = dialog.findViewById(R.id.notification_guide_title);
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(content)) {
            ((TextView) dialog.findViewById(R.id.notification_guide_message)).setText(content);
        }
        dialog.findViewById(R.id.notification_guide_open).setOnClickListener(v -> {
            dialog.dismiss();
            com.bralefen.utils.SystemSettingsUtils.openNotificationSettings(context);
        });
        dialog.findViewById(R.id.notification_guide_close).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

}
