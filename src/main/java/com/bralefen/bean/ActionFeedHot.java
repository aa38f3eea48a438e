package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.feed.BaseFeed;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The icon row at the head of the hot list (type 22): a title, the icons ({icon, url, name})
 * and the row's style.
 */
public class ActionFeedHot extends BaseFeed {

    public String title;
    public List<Icon> icons;
    public int style;

    /**
     * One icon of the row: its picture, where a click leads and its name.
     */
    public static class Icon implements Parcelable {
        public String icon;
        public String url;
        public String name;

        public Icon() {
        }

        protected Icon(Parcel in) {
            icon = in.readString();
            url = in.readString();
            name = in.readString();
        }

        static Icon fromJSON(JSONObject json) {
            Icon item = new Icon();
            item.icon = json.optString("icon");
            item.url = json.optString("url");
            item.name = json.optString("name");
            return item;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(icon);
            dest.writeString(url);
            dest.writeString(name);
        }

        public static final Parcelable.Creator<Icon> CREATOR = new Parcelable.Creator<Icon>() {
            @Override
            public Icon createFromParcel(Parcel source) {
                return new Icon(source);
            }

            @Override
            public Icon[] newArray(int size) {
                return new Icon[size];
            }
        };
    }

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
            feed.style = jsonfeed.optInt("style");
            JSONArray array = jsonfeed.optJSONArray("icons");
            if (array != null) {
                feed.icons = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    if (item != null) {
                        feed.icons.add(Icon.fromJSON(item));
                    }
                }
            }
        }
        return feed;
    }

    public ActionFeedHot(Parcel in, int type) {
        super(in);
        this.type = type;
        this.title = in.readString();
        this.icons = in.createTypedArrayList(Icon.CREATOR);
        this.style = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.title);
        dest.writeTypedList(this.icons);
        dest.writeInt(this.style);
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
