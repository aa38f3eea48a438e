package com.bralefen.lashou.view.buff;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.chat.BaseChat;
import com.bralefen.bean.comment.GiftPropertyBean;
import com.engine.utils.JSONUtils;

import org.json.JSONObject;

/**
 * A room buff message: the user who set the buff off (auchor) and the buff gift's property
 * (buff type, the room effect and its texts).
 */
public class ChatBuffBean extends BaseChat {

    public AuchorBean auchor;
    public GiftPropertyBean property;

    public ChatBuffBean() {
        super();
    }

    @Override
    public boolean parseExtends(int msgType, JSONObject json) {
        JSONObject author = json.optJSONObject("auchor");
        if (author != null) {
            auchor = JSONUtils.fromJson(AuchorBean.class, author.toString());
        }
        JSONObject prop = json.optJSONObject("property");
        if (prop != null) {
            property = JSONUtils.fromJson(GiftPropertyBean.class, prop.toString());
        }
        return true;
    }

    protected ChatBuffBean(Parcel in) {
        super(in);
        auchor = in.readParcelable(AuchorBean.class.getClassLoader());
        property = in.readParcelable(GiftPropertyBean.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(auchor, flags);
        dest.writeParcelable(property, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ChatBuffBean> CREATOR = new Parcelable.Creator<ChatBuffBean>() {
        @Override
        public ChatBuffBean createFromParcel(Parcel source) {
            return new ChatBuffBean(source);
        }

        @Override
        public ChatBuffBean[] newArray(int size) {
            return new ChatBuffBean[size];
        }
    };
}
