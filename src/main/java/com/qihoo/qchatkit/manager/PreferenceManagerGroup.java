/*
 * Reads one stored string flag and reports it as on only when the value is exactly "1"; a missing
 * value reads as off.
 */
package com.qihoo.qchatkit.manager;

import android.text.TextUtils;

import com.bralefen.manager.PreferenceManagerLite;

public class PreferenceManagerGroup {

    //开关
    public static boolean isOpenRealNameVerWatchSwitch(){
        String val = PreferenceManagerLite.getString("groupchat_voice_realAuthentication");
        return TextUtils.equals(val, "1") ? true : false;
    }

}
