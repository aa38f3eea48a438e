/*
 * Builds a headline feed item from a JSON array of entries, turning each entry into a
 * HeadLineDataBean through JSONUtils. fromJSON is the entry point and sets the item type itself,
 * and parseSubJSON adds nothing. For Parcel transport, the base class's fields go first and the
 * typed list of beans follows. HeadLineDataBean parcels its five strings in a fixed order that its
 * Parcel constructor mirrors.
 */
package com.bralefen.bean.feed;

import android.os.Parcel;
import android.os.Parcelable;

import com.engine.utils.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HeadLineFeed extends BaseFocusFeed {
    private List<HeadLineDataBean> data;

    public List<HeadLineDataBean> getData() {
        return data;
    }

    public void setData(List<HeadLineDataBean> data) {
        this.data = data;
    }

    /**
     * Returns null for a null object, a missing data key, a data value that is not a non-empty
     * array, or any exception during parsing.
     */
    public static HeadLineFeed fromJSON(JSONObject jsonObject) {
        if(jsonObject == null) {
            return null;
        }
        if (!jsonObject.has("data")) {
            return null;
        }
        try {
            JSONArray array = jsonObject.optJSONArray("data");
            if (array != null && array.length() > 0) {
                HeadLineFeed feed = new HeadLineFeed();
                // The type is set to 18 here and not in the no-arg constructor, so only instances
                // built by this method get 18 from this class.
                feed.type = 18;
                feed.data = new ArrayList<HeadLineDataBean>();
                int size = array.length();
                for (int i = 0; i < size; i++) {
                    // Each element's text goes to JSONUtils.fromJson. A null result is skipped rather
                    // than failing the feed.
                    String str = array.getString(i);
                    if (str != null) {
                        HeadLineDataBean data = JSONUtils.fromJson(HeadLineDataBean.class, str);
                        if (data != null) {
                            feed.data.add(data);
                        }
                    }
                }
                // The feed is returned even if every element was skipped. A three-element array
                // where one entry yields null gives a feed with two beans, while an exception on
                // any element discards the whole feed through the catch below.
                return feed;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Left empty, because fromJSON above fills data directly and does not go through this hook.
     */
    @Override
    protected void parseSubJSON(JSONObject jsonObject, JSONObject jsonfeed) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields go first and the bean list second, matching both Parcel constructors, which
        // call super(in) before createTypedArrayList.
        super.writeToParcel(dest, flags);
        dest.writeTypedList(this.data);
    }

    public HeadLineFeed() {
    }

    /**
     * Reads the same layout as the one-argument constructor, then replaces the type with the
     * caller's value; CREATOR does not use this constructor.
     */
    protected HeadLineFeed(Parcel in, int type) {
        super(in);
        this.type = type;
        this.data = in.createTypedArrayList(HeadLineDataBean.CREATOR);
    }

    protected HeadLineFeed(Parcel in) {
        super(in);
        this.data = in.createTypedArrayList(HeadLineDataBean.CREATOR);
    }

    public static final Parcelable.Creator<HeadLineFeed> CREATOR = new Parcelable.Creator<HeadLineFeed>() {
        @Override
        public HeadLineFeed createFromParcel(Parcel source) {
            return new HeadLineFeed(source);
        }

        @Override
        public HeadLineFeed[] newArray(int size) {
            return new HeadLineFeed[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * One headline entry of five strings; its fields are private and reached through the getters
     * and setters.
     */
    public static class HeadLineDataBean implements Parcelable {
        private String imageL;
        private String imageR;
        private String title;
        private String subTitle;
        private String target;

        public String getImageL() {
            return imageL;
        }

        public String getImageR() {
            return imageR;
        }

        public String getSubTitle() {
            return subTitle;
        }

        public String getTarget() {
            return target;
        }

        public String getTitle() {
            return title;
        }

        public void setImageL(String imageL) {
            this.imageL = imageL;
        }

        public void setImageR(String imageR) {
            this.imageR = imageR;
        }

        public void setSubTitle(String subTitle) {
            this.subTitle = subTitle;
        }

        public void setTarget(String target) {
            this.target = target;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The order imageL, imageR, title, subTitle, target must match HeadLineDataBean(Parcel)
         * exactly, since a Parcel carries no field names.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.imageL);
            dest.writeString(this.imageR);
            dest.writeString(this.title);
            dest.writeString(this.subTitle);
            dest.writeString(this.target);
        }

        public HeadLineDataBean() {
        }

        protected HeadLineDataBean(Parcel in) {
            this.imageL = in.readString();
            this.imageR = in.readString();
            this.title = in.readString();
            this.subTitle = in.readString();
            this.target = in.readString();
        }

        public static final Parcelable.Creator<HeadLineDataBean> CREATOR = new Parcelable.Creator<HeadLineDataBean>() {
            @Override
            public HeadLineDataBean createFromParcel(Parcel source) {
                return new HeadLineDataBean(source);
            }

            @Override
            public HeadLineDataBean[] newArray(int size) {
                return new HeadLineDataBean[size];
            }
        };
    }
}
