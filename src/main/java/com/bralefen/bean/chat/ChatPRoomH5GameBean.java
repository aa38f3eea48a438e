/*
 * Wraps an in-room H5 game event. parseExtends builds a fresh PRommH5GameBean, copies "action"
 * into it, and when a "data" object exists converts its optional "game" and "detail" children
 * through JSONUtils. The parcel carries BaseChat's fields followed by that bean.
 */
package com.bralefen.bean.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.engine.utils.JSONUtils;
import com.bralefen.live.layout.bean.PRommH5GameBean;

import org.json.JSONObject;

public class ChatPRoomH5GameBean extends BaseChat {

    public PRommH5GameBean h5GameBean;

    @Override
    public boolean parseExtends(int eventid, JSONObject json) {
        // Created before the try, so h5GameBean is never null after parsing. If json is null,
        // optString throws, the catch swallows the error, and the bean keeps only its default
        // fields while true is still returned.
        h5GameBean = new PRommH5GameBean();
        try {
            h5GameBean.action = json.optString("action");
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                JSONObject game = data.optJSONObject("game");
                JSONObject detail = data.optJSONObject("detail");
                if (game != null) {
                    h5GameBean.game = JSONUtils.fromJson(PRommH5GameBean.GameBean.class, game.toString());
                }
                if (detail != null) {
                    h5GameBean.detail = JSONUtils.fromJson(PRommH5GameBean.Detail.class, detail.toString());
                }
            }
        } catch (Exception e) {
        }
        return true;
    }

    public ChatPRoomH5GameBean() {
        super();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Read back at the Parcel constructor with PRommH5GameBean's class loader, so the bean
        // must stay Parcelable.
        dest.writeParcelable(this.h5GameBean, flags);
    }

    protected ChatPRoomH5GameBean(Parcel in) {
        super(in);
        this.h5GameBean = in.readParcelable(PRommH5GameBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<ChatPRoomH5GameBean> CREATOR = new Parcelable.Creator<ChatPRoomH5GameBean>() {
        @Override
        public ChatPRoomH5GameBean createFromParcel(Parcel source) {
            return new ChatPRoomH5GameBean(source);
        }

        @Override
        public ChatPRoomH5GameBean[] newArray(int size) {
            return new ChatPRoomH5GameBean[size];
        }
    };
}
