/*
 * Carries a ranking list. parseExtends converts the "rank" array text through
 * JSONUtils.fromJsonArray and always returns true. The parcel carries BaseChat's fields followed
 * by the typed list.
 */
package com.bralefen.bean.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.engine.utils.JSONUtils;
import com.bralefen.live.layout.bean.PRoomUseRankBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ChatPRoomUseRankBean extends BaseChat {

    /**
     * The empty-list initializer applies only to the no-arg constructor before parsing. The Parcel
     * constructor overwrites it with createTypedArrayList, which yields null if a null list was
     * written.
     */
    public List<PRoomUseRankBean> rank = new ArrayList<>();

    @Override
    public boolean parseExtends(int eventid, JSONObject json) {
        // Replaces the initial empty list with whatever JSONUtils.fromJsonArray returns, so rank after parsing
        // depends only on that call.
        rank = JSONUtils.fromJsonArray(PRoomUseRankBean[].class, json.optString("rank"));
        return true;
    }

    public ChatPRoomUseRankBean() {
        super();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Pairs with createTypedArrayList(PRoomUseRankBean.CREATOR) in the Parcel constructor, so
        // the element type must stay Parcelable.
        dest.writeTypedList(this.rank);
    }

    protected ChatPRoomUseRankBean(Parcel in) {
        super(in);
        this.rank = in.createTypedArrayList(PRoomUseRankBean.CREATOR);
    }

    public static final Parcelable.Creator<ChatPRoomUseRankBean> CREATOR = new Parcelable.Creator<ChatPRoomUseRankBean>() {
        @Override
        public ChatPRoomUseRankBean createFromParcel(Parcel source) {
            return new ChatPRoomUseRankBean(source);
        }

        @Override
        public ChatPRoomUseRankBean[] newArray(int size) {
            return new ChatPRoomUseRankBean[size];
        }
    };
}
