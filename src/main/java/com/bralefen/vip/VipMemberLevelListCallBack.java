package com.bralefen.vip;

/** Told once the member level list has been answered (VipMemberManager.loadLevelList). */
public interface VipMemberLevelListCallBack {
    void onSuccess();
}
