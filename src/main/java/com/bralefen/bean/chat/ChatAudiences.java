package com.bralefen.bean.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.AuchorBean;
import com.engine.utils.JSONUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A live room's audience (message type 1401, also the answer of the room's audience request): the
 * users in the room, the room's guard (guard2, guardID), the knight group on show, and how many
 * seconds to wait before asking again (maixuWaittime). The base field version orders the answers.
 */
public class ChatAudiences extends BaseChat {

    public static final int TYPE = 1401;

    public ArrayList<AuchorBean> audiences;
    public AuchorBean guard2;
    public String guardID;
    public KnightGroupBusBean knightGroupBusBean;
    public long maixuWaittime;

    public ChatAudiences() {
        super();
        type = TYPE;
    }

    protected ChatAudiences(Parcel in) {
        super(in);
        audiences = in.createTypedArrayList(AuchorBean.CREATOR);
        guard2 = in.readParcelable(AuchorBean.class.getClassLoader());
        guardID = in.readString();
        knightGroupBusBean = in.readParcelable(KnightGroupBusBean.class.getClassLoader());
        maixuWaittime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(audiences);
        dest.writeParcelable(guard2, flags);
        dest.writeString(guardID);
        dest.writeParcelable(knightGroupBusBean, flags);
        dest.writeLong(maixuWaittime);
    }

    public static final Parcelable.Creator<ChatAudiences> CREATOR = new Parcelable.Creator<ChatAudiences>() {
        @Override
        public ChatAudiences createFromParcel(Parcel source) {
            return new ChatAudiences(source);
        }

        @Override
        public ChatAudiences[] newArray(int size) {
            return new ChatAudiences[size];
        }
    };

    @Override
    public boolean parseExtends(int msgType, JSONObject json) throws JSONException {
        if (json == null) return false;
        if (json.has("version")) version = json.optLong("version");
        maixuWaittime = json.optLong("maixuWaittime", maixuWaittime);
        guardID = json.optString("guardID", guardID);
        JSONArray list = json.optJSONArray("audiences");
        audiences = new ArrayList<>();
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.optJSONObject(i);
                if (item != null) audiences.add(ChatJsonUtils.parseAuchorBean(item));
            }
        }
        JSONObject guard = json.optJSONObject("guard2");
        guard2 = guard == null ? null : ChatJsonUtils.parseAuchorBean(guard);
        JSONObject knightGroup = json.optJSONObject("knightGroupBusBean");
        knightGroupBusBean = knightGroup == null ? null : JSONUtils.d(KnightGroupBusBean.class, knightGroup.toString());
        return true;
    }
}
