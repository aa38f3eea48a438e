package com.bralefen.push;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.push.bean.BasePushMessage;

import org.json.JSONObject;

/**
 * A room chat message that arrives as a push (for example a prize line): the room builds its chat
 * line from chatJSONObject, the message's own JSON. The JSON is not parcelled.
 */
public class PushChatMessageBean extends BasePushMessage {
    public JSONObject chatJSONObject;

    public PushChatMessageBean() {
        super();
    }

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        chatJSONObject = json;
    }

    protected PushChatMessageBean(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<PushChatMessageBean> CREATOR = new Parcelable.Creator<PushChatMessageBean>() {
        @Override
        public PushChatMessageBean createFromParcel(Parcel source) {
            return new PushChatMessageBean(source);
        }

        @Override
        public PushChatMessageBean[] newArray(int size) {
            return new PushChatMessageBean[size];
        }
    };
}
