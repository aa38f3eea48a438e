/*
 * Wraps a tile grid as a feed of type 30. fromJSON copies type, layout and the tiles array into a
 * TileWrapperBean, and the parcel methods carry that bean after the base-class fields.
 * parseSubJSON is empty, so the base-class parse path fills no fields specific to this feed.
 */
package com.bralefen.bean.feed;

import android.os.Parcel;
import android.os.Parcelable;

import com.engine.utils.JSONUtils;
import com.bralefen.topic.model.category.TileBean;
import com.bralefen.topic.model.category.TileWrapperBean;

import org.json.JSONObject;

public class PlaquesFeed extends BaseFocusFeed {
    public TileWrapperBean tileWrapperBean;

    public PlaquesFeed() {
        type = 30;
    }

    public static PlaquesFeed fromJSON(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        // The wrapper's own type comes from the JSON "type" value and is separate from the feed
        // type 30 that the constructor sets.
        TileWrapperBean tileWrapperBean = new TileWrapperBean();
        tileWrapperBean.setType(jsonObject.optInt("type"));
        tileWrapperBean.setLayout(jsonObject.optString("layout"));
        // The tiles array is read back as a string and handed to JSONUtils.fromJsonArray for
        // conversion into TileBean objects.
        tileWrapperBean.setTilesList(JSONUtils.fromJsonArray(TileBean[].class, jsonObject.optString("tiles")));
        PlaquesFeed feed = new PlaquesFeed();
        feed.tileWrapperBean = tileWrapperBean;
        return feed;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    protected void parseSubJSON(JSONObject json, JSONObject feedJson) {
    }

    public static final Parcelable.Creator<PlaquesFeed> CREATOR = new Parcelable.Creator<PlaquesFeed>() {
        @Override
        public PlaquesFeed createFromParcel(Parcel in) {
            // The int read here is passed to the base constructor as the type, so it has to come
            // before the base-class fields in the parcel.
            return new PlaquesFeed(in, in.readInt());
        }

        @Override
        public PlaquesFeed[] newArray(int size) {
            return new PlaquesFeed[size];
        }
    };

    protected PlaquesFeed(Parcel in) {
        super(in);
        tileWrapperBean = (TileWrapperBean) in.readValue(TileWrapperBean.class.getClassLoader());
    }

    protected PlaquesFeed(Parcel in, int type) {
        super(in, type);
        // Read last, matching writeToParcel, which writes the wrapper after the base-class fields.
        tileWrapperBean = (TileWrapperBean) in.readValue(TileWrapperBean.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeValue(tileWrapperBean);
    }
}
