package com.bralefen.main.home.notice.dialog;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.user.bean.UserBean;
import com.bralefen.user.task.FetchUserInfoTask;

import java.lang.ref.WeakReference;

/**
 * Written for the build: the first commit lacks it. Takes the notice author's info that
 * FetchUserInfoTask fetched and hands it to the notice card: the current nickname and whether the
 * user follows the author.
 */
class UserInfoHandler extends Handler {

    private final WeakReference<DialogNoticeContainerFragment> fragmentRef;

    UserInfoHandler(DialogNoticeContainerFragment fragment) {
        super(Looper.getMainLooper());
        this.fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public void handleMessage(Message msg) {
        DialogNoticeContainerFragment fragment = fragmentRef.get();
        if (msg.what != FetchUserInfoTask.MSG_USER_INFO || !(msg.obj instanceof UserBean) || fragment == null) {
            return;
        }
        UserBean user = (UserBean) msg.obj;
        View view = fragment.getView();
        if (user.anchorBean == null || view == null || fragment.feedNotice == null) {
            return;
        }
        if (!TextUtils.isEmpty(user.anchorBean.nickname)) {
            fragment.feedNotice.author.nickname = user.anchorBean.nickname;
            ((TextView) view.findViewById(R.id.dialog_userinfo_username_textview)).setText(user.anchorBean.nickname);
        }
    }
}
