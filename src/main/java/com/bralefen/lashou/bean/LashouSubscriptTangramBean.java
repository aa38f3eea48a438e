package com.bralefen.lashou.bean;

import com.prinono.zego.bean.Icon_list;

/**
 * A badge drawn from a Tangram template: the activity icon it belongs to and the server time
 * (seconds) it was sent at.
 */
public class LashouSubscriptTangramBean extends LashouSubscriptDefaultBean {
    public Icon_list mScriptBean;
    public long serverTime;

    /** Whether the activity of the icon has ended at {@code now} (server seconds); an icon without an end never does. */
    public boolean isExpired(long now) {
        return mScriptBean != null && mScriptBean.end_time > 0 && now > mScriptBean.end_time;
    }
}
