package com.bralefen.vip;

import com.bralefen.vip.bean.VipMemberLevelInfo;

/** Gets a member level's info (null when the level list has no such level). */
public interface VipMemberLevelInfoCallBack {
    void onResult(VipMemberLevelInfo levelInfo);
}
