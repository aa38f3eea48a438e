package com.bralefen.main.home.notice.dialog;

import com.bralefen.R;
import com.bralefen.bind.BindChecker;
import com.bralefen.comm.data.DataManager;
import com.bralefen.comm.service.manager.ServiceManager;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.user.bean.UserBean;
import com.bralefen.user.net.UserNetHelper;

/**
 * Written for the build: the first commit lacks it. The notice card's follow button, once the
 * account is bound: follow is 1 to follow the author (USER/FOLLOW), 0 to stop (USER/UNFOLLOW); the
 * card shows the new state when the server agrees.
 */
class FollowCallback implements BindChecker.Callback {

    private final DialogNoticeContainerFragment fragment;
    private final String uid;
    private final int follow;

    FollowCallback(DialogNoticeContainerFragment fragment, String uid, int follow) {
        this.fragment = fragment;
        this.uid = uid;
        this.follow = follow;
    }

    @Override
    public void onBound(ServiceManager serviceManager, DataManager dataManager) {
        ModelRequestListener<UserBean> listener = new ModelRequestListener<UserBean>() {
            @Override
            public void onAsyncResponse(UserBean bean) {
            }

            @Override
            public void onResponse(UserBean bean) {
                boolean followed = follow == 1;
                fragment.feedNotice.author.followed = followed;
                if (fragment.followTextView != null) {
                    if (followed) {
                        fragment.followTextView.setText("已关注");
                    } else {
                        fragment.followTextView.setText(R.string.text_home_user_follow_sb_toremind);
                    }
                }
            }

            @Override
            public void onFailure(HttpError e, int errno, String msg, UserBean bean) {
            }
        };
        if (follow == 1) {
            UserNetHelper.follow(uid, null, null, listener);
        } else {
            UserNetHelper.unfollow(uid, listener);
        }
    }
}
