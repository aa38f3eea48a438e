package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.feed.BaseFeed;

import org.json.JSONObject;

/**
 * The icon row at the head of the hot list (type 22).
 */
public class ActionFeedHot extends BaseFeed {

    public String title;
    public String icons;

    public ActionFeedHot() {
        this.type = TYPE_ACTION_ICONS_HOT;
    }

    /**
     * The fields sit in the nested "feed" object; without it they keep their defaults.
     */
    public static ActionFeedHot fromJSON(JSONObject jsonObject) {
        ActionFeedHot feed = new ActionFeedHot();
        JSONObject jsonfeed = jsonObject.optJSONObject("feed");
        if (jsonfeed != null) {
            feed.title = jsonfeed.optString("title");
            feed.icons = jsonfeed.optString("icons");
        }
        return feed;
    }

    public ActionFeedHot(Parcel in, int type) {
        super(in);
        this.type = type;
        this.title = in.readString();
        this.icons = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.title);
        dest.writeString(this.icons);
    }

    public static final Parcelable.Creator<ActionFeedHot> CREATOR = new Parcelable.Creator<ActionFeedHot>() {
        @Override
        public ActionFeedHot createFromParcel(Parcel source) {
            // The parcel starts with the type int that BaseFeed.writeToParcel writes first.
            return new ActionFeedHot(source, source.readInt());
        }

        @Override
        public ActionFeedHot[] newArray(int size) {
            return new ActionFeedHot[size];
        }
    };
}
