package com.bralefen.fansgroup;

import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.user.bean.UserBean;
import com.bralefen.user.net.UserNetHelper;

/**
 * Follows an anchor from the fans-group pages (rank rows, the group detail) and hands the answer
 * back on the main thread: the follow event itself, with errno 0 on success or the request's
 * errno and message on failure.
 */
public class FollowHelper {

    /** Told once the follow request has been answered. */
    public interface OnFollowCompleted {
        void onFollowCompleted(UserBean result);
    }

    private FollowHelper() {
    }

    public static void follow(final OnFollowCompleted completed, String uid) {
        UserNetHelper.follow(uid, null, null, new ModelRequestListener<UserBean>() {
            @Override
            public void onAsyncResponse(UserBean bean) {
            }

            @Override
            public void onFailure(HttpError e, int errno, String msg, UserBean bean) {
                if (completed != null) {
                    completed.onFollowCompleted(bean);
                }
            }

            @Override
            public void onResponse(UserBean bean) {
                if (completed != null) {
                    completed.onFollowCompleted(bean);
                }
            }
        });
    }
}
