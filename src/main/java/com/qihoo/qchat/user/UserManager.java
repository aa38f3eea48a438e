package com.qihoo.qchat.user;

import com.qihoo.qchat.model.BizUser;
import com.qihoo.qchat.model.QChatCallback;

import java.util.List;

/**
 * Users known to the chat SDK as this device stores them, with a listener for changes. Results
 * come through the QChatCallback.
 */
public abstract class UserManager {

    protected abstract void destroy();

    public abstract void deleteUserInfos(List<Long> userIds, QChatCallback callback);

    public abstract void getUserInfoList(List<Long> userIds, QChatCallback callback);

    public abstract void registerUserInfoChangeListener(UserInfoChangeListener listener);

    public abstract void unregisterUserInfoChangeListener(UserInfoChangeListener listener);

    public abstract void updateUserInfos(List<BizUser> users, QChatCallback callback);
}
