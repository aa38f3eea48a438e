package com.qihoo.qchat.user;

import com.qihoo.qchat.model.BizUser;

import java.util.HashMap;

/** Told when stored users changed: user id to the new info. */
public interface UserInfoChangeListener {
    void onChange(HashMap<Long, BizUser> data);
}
