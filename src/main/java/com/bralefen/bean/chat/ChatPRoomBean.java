/*
 * Parses a room link message. It reads the two ids and two income counters, then converts the
 * "link", "manager" and "guest" values into typed beans through JSONUtils, and parseExtends always
 * returns true. The "link" value is also kept as its raw JSONObject.
 */
package com.bralefen.bean.chat;

import com.engine.utils.JSONUtils;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomAuthorBean;
import com.bralefen.live.layout.bean.LiveMicLayoutBean;

import org.json.JSONObject;

public class ChatPRoomBean extends BaseChat {

    public String liveid;
    public String linkid;
    public long income;
    //藏分 7天
    public long income_seven;
    public LiveMicLayoutBean link;
    public PRoomAuthorBean guest;
    public PRoomAuthorBean manager;

    /**
     * Returns income_seven, not income. The plain income value is reachable only through the
     * public field.
     */
    public long getIncome() {
        return income_seven;
    }

    /**
     * Null when "link" is absent or is not a JSON object.
     */
    private JSONObject mRawDataLinkObject;

    public JSONObject getRawDataLinkObject() {
        return mRawDataLinkObject;
    }

    public ChatPRoomBean() {
        super();
    }

    @Override
    public boolean parseExtends(int eventid, JSONObject json) {
        liveid = json.optString("liveid");
        linkid = json.optString("linkid");
        income = json.optLong("income");
        income_seven = json.optLong("income_seven");
        // The same "link" key is read twice: as text for the typed bean here, and as an object on
        // the next line.
        link = JSONUtils.fromJson(LiveMicLayoutBean.class, json.optString("link"));
        mRawDataLinkObject = json.optJSONObject("link");
        manager = JSONUtils.fromJson(PRoomAuthorBean.class, json.optString("manager"));
        guest = JSONUtils.fromJson(PRoomAuthorBean.class, json.optString("guest"));
        return true;
    }

    @Override
    public String toString() {
        // Leaves out income, income_seven and manager.
        return "ChatPRoomBean{" +
                "liveid='" + liveid + '\'' +
                ", linkid='" + linkid + '\'' +
                ", link=" + link +
                ", guest=" + guest +
                ", type=" + type +
                ", time=" + time +
                ", roomId='" + roomId + '\'' +
                ", errno=" + errno +
                ", errmsg='" + errmsg + '\'' +
                ", text='" + text + '\'' +
                ", sync='" + sync + '\'' +
                ", version=" + version +
                '}';
    }
}
