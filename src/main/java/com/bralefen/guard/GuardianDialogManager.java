/*
 * Opens and refreshes the guard occupy dialog for an activity and loads the host's guardian data
 * into it. show builds a new GuardOccupyDialog each time and wires in the page listener and a
 * retry callback. applyConfig then clears the dialog, binds the gift and config, and requests
 * guardian info for the config's host uid. Responses go to whichever dialog the field holds when
 * the callback runs. Retry shows the loading state and sends the request again for the dialog's
 * host uid.
 */
package com.bralefen.guard;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.guard.callbacks.GuardListener;
import com.bralefen.guard.dialog.GuardOccupyDialog;
import com.bralefen.guard.model.GuardData;
import com.bralefen.me.dialog.LiveMysteryCardDialog;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.network.Request.SecurityPostModelRequest;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class GuardianDialogManager implements View.OnClickListener {

    private Activity activity;
    private GuardOccupyDialog occupyDialog;
    private LiveMysteryCardDialog mysteryCardDialog = null;


    public interface OnRetryListener {
        void onRetry();
    }

    /**
     * Acts only when a dialog exists and it reports a non-empty host uid; otherwise a retry does
     * nothing.
     */
    private OnRetryListener retryListener = new OnRetryListener() {
        @Override
        public void onRetry() {
            if (occupyDialog != null && !TextUtils.isEmpty(occupyDialog.getHostUid())) {
                occupyDialog.showLoading();
                requestGuardInfo(occupyDialog.getHostUid());
            }
        }
    };

    public GuardianDialogManager(Activity activity) {
        this.activity = activity;
    }

    public void release() {
        dismissDialogs();
    }

    /**
     * Does nothing before createDialog has made a dialog. resetState runs first so content from an
     * earlier config is cleared before the new one is bound. The given chatGift replaces
     * config.chatGift, and guardian info is requested only when the config names a host.
     */
    private void applyConfig(@Nullable ChatGift chatGift, GuardOccupyDialog.DisplayConfig config) {
        if (occupyDialog == null) {
            return;
        }
        occupyDialog.resetState();
        config.chatGift = chatGift;
        occupyDialog.bindConfig(chatGift, config);
        AuchorBean host = config.host;
        if (host != null) {
            requestGuardInfo(host.getUid());
        }
    }

    public void show(ChatGift chatGift, GuardListener pageUtil, GuardOccupyDialog.DisplayConfig config) {
        if (Utils.isActivityDestroyed(activity)) {
            return;
        }
        createDialog(activity, chatGift, pageUtil, config);
    }

    /**
     * Sends an async POST to the guardian info endpoint with f=android_new in the query and
     * host_uid as a security post parameter. An empty uid sends nothing.
     */
    private void requestGuardInfo(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        ModelRequestListener<GuardData> getList = new ModelRequestListener<GuardData>() {
            @Override
            public void onAsyncResponse(GuardData response) {

            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, GuardData response) {
                if (Utils.isActivityDestroyed(activity)) {
                    return;
                }

                LivingLog.log("GuardianDialogManager", "getGuardianInfo:onFailure:", errno, "msg:", msg);
                occupyDialog.showLoadFailed();
                ToastUtils.showToast(activity, msg);
            }

            @Override
            public void onResponse(GuardData response) {
                if (Utils.isActivityDestroyed(activity)) {
                    return;
                }
                if (occupyDialog == null) {
                    return;
                }
                LivingLog.log("GuardianDialogManager", "getGuardianInfo:onResponse:response:", response, "data:", response.data);
                occupyDialog.bindGuardData(response);
            }
        };
        Map<String, String> params = new HashMap<>();
        params.put("f", "android_new");
        String url = HttpUtils.buildUrl(HttpConstant.Guard.GUARDIAN_INFO, params);
        HttpRequest request = new SecurityPostModelRequest<>(url, getList);
        request.addSecurityPostParameter("host_uid", uid);
        HttpClient.executeAsync(request);
    }

    /**
     * Dismisses any showing dialogs, then drops the activity, dialog and retry references.
     */
    public void destroy() {
        release();
        activity = null;
        occupyDialog = null;
        retryListener = null;
    }

    @Override
    public void onClick(View view) {

    }

    public void refreshDialog(ChatGift chatGift, GuardOccupyDialog.DisplayConfig config) {
        applyConfig(chatGift, config);
    }

    /**
     * Each call makes a new dialog and stores it in the field, so later refreshes, retries and
     * responses go to that dialog. It is shown only if it is not already showing.
     */
    private void createDialog(Activity activity, ChatGift chatGift, GuardListener pageUtil, GuardOccupyDialog.DisplayConfig config) {
        occupyDialog = new GuardOccupyDialog(activity);
        occupyDialog.setGuardListener(pageUtil);
        occupyDialog.setOnRetryListener(retryListener);
        applyConfig(chatGift, config);
        if (!occupyDialog.isShowing()) {
            occupyDialog.show();
        }
    }

    /**
     * Passes the guard's exit state to the open dialog, if there is one, while the activity is
     * alive.
     */
    public void setOccupyState(boolean isExit) {
        if (Utils.isActivityDestroyed(activity)) {
            return;
        }
        if (occupyDialog != null) {
            occupyDialog.setExitState(isExit);
        }
    }


    /**
     * Dismisses each dialog only if it exists and is showing.
     */
    public void dismissDialogs() {
        Dialog dialog = occupyDialog;
        if (dialog != null && dialog.isShowing()) {
            occupyDialog.dismiss();
        }
        Dialog cardDialog = mysteryCardDialog;
        if (cardDialog != null && cardDialog.isShowing()) {
            mysteryCardDialog.dismiss();
        }
    }

}
