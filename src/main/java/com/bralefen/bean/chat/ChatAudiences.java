package com.bralefen.bean.chat;

import com.engine.utils.JSONUtils;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.chat.i.IJoinQuit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A live room's audience list (type 1401), as the audience request answers it: the list's version
 * (a newer version replaces an older list), the watching users, the room's guard (guard2, with
 * guardID naming the guard even when the guard object is absent) and the knight group's bus shown
 * as the pendant; maixuWaittime is the seconds to wait before asking again (null when the answer
 * leaves it out).
 */
public class ChatAudiences extends BaseChat implements IJoinQuit {

    public static final int TYPE = 1401;

    public ArrayList<AuchorBean> audiences;
    public AuchorBean guard2;
    public String guardID;
    public KnightGroupBusBean knightGroupBusBean;
    public Long maixuWaittime;

    @Override
    public boolean parseExtends(int msgType, JSONObject json) throws JSONException {
        if (json == null) {
            return false;
        }
        type = msgType;
        version = json.optLong("version");
        JSONArray list = json.optJSONArray("audiences");
        audiences = new ArrayList<>();
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                AuchorBean audience = ChatJsonUtils.parseAuchorBean(list.optJSONObject(i));
                if (audience != null) {
                    audiences.add(audience);
                }
            }
        }
        guard2 = ChatJsonUtils.parseAuchorBean(json.optJSONObject("guard"));
        if (guard2 != null) {
            guard2.isAtRoom = json.optJSONObject("guard").optBoolean("isAtRoom");
        }
        guardID = json.optString("guardid");
        maixuWaittime = json.has("maixuWaittime") ? json.optLong("maixuWaittime") : null;
        JSONObject bus = json.optJSONObject("knight_group_bus");
        if (bus != null) {
            knightGroupBusBean = JSONUtils.fromJson(KnightGroupBusBean.class, bus.toString());
        }
        return true;
    }

    /** An audience list has no single author. */
    @Override
    public AuchorBean getAuchorBean() {
        return null;
    }

    @Override
    public int getMemberCount() {
        return memberCount;
    }

    @Override
    public String getRelateid() {
        return roomId;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public int getWatches() {
        return memberCount;
    }
}
