package com.bralefen.detail.refactor.livefeature.proom.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;

import com.bralefen.R;
import com.bralefen.detail.refactor.livefeature.proom.ProomNetUtils;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomAuthorBean;
import com.bralefen.env.AppEnvLite;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.ToastUtils;
import com.lidroid.xutils.BaseBean;

/**
 * A room manager's menu on a user of the party room's mic list: the user on the mic can be taken
 * off it (their link ends), a queued user can be taken out of the queue (their apply is cancelled).
 */
public class PRoomManagerMaixuMenu {

    public void showOnMicMenu(Context context, final PRoomAuthorBean author, final String roomId) {
        show(context, R.string.proom_menu_mic_down, new Runnable() {
            @Override
            public void run() {
                ProomNetUtils.endLink(roomId, author.micId, toastOnFailure());
            }
        });
    }

    public void showQueueMenu(Context context, final PRoomAuthorBean author) {
        show(context, R.string.proom_menu_queue_remove, new Runnable() {
            @Override
            public void run() {
                ProomNetUtils.cancelLink("", author.micId, toastOnFailure());
            }
        });
    }

    private void show(Context context, int item, final Runnable action) {
        new AlertDialog.Builder(context)
                .setItems(new CharSequence[]{context.getString(item)}, (dialog, which) -> action.run())
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private ModelRequestListener<BaseBean> toastOnFailure() {
        return new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean bean) {
            }

            @Override
            public void onResponse(BaseBean bean) {
            }

            @Override
            public void onFailure(HttpError error, int errorCode, String message, BaseBean bean) {
                if (!TextUtils.isEmpty(message)) {
                    ToastUtils.showToast(AppEnvLite.getContext(), message);
                }
            }
        };
    }
}
