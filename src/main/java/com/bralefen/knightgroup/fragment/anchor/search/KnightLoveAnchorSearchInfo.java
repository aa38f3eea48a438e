/*
 * Holds two lists of anchor search entries, public rooms and authors, which fromJSON builds from
 * JSON and the Parcelable methods move through a Parcel. Both lists are written after
 * BaseStoreData's fields, public rooms first, and both Parcel readers restore them in that order.
 */
package com.bralefen.knightgroup.fragment.anchor.search;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.engine.utils.JSONUtils;
import com.bralefen.bean.feed.BaseStoreData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class KnightLoveAnchorSearchInfo extends BaseStoreData {
    public List<AnchorSearchV2> publicRoomList;
    public List<AnchorSearchV2> authorList;

    public KnightLoveAnchorSearchInfo() {
    }

    /**
     * Each list is taken as raw JSON text and handed to JSONUtils to parse as an AnchorSearchV2
     * array; a missing key gives an empty string from optString, so that list stays null.
     */
    public static KnightLoveAnchorSearchInfo fromJSON(JSONObject json) {
        if (json == null)
            return null;
        KnightLoveAnchorSearchInfo info = new KnightLoveAnchorSearchInfo();
        String publicRoomListJson = json.optString("publicRoomList");
        if (!TextUtils.isEmpty(publicRoomListJson)) {
            info.publicRoomList = JSONUtils.fromJsonArray(AnchorSearchV2[].class, publicRoomListJson);
        }
        String authorListJson = json.optString("authorList");
        if (!TextUtils.isEmpty(authorListJson)) {
            info.authorList = JSONUtils.fromJsonArray(AnchorSearchV2[].class, authorListJson);
        }
        return info;
    }

    /**
     * Reads only the two lists, public rooms and then authors, each into a new list, so the parcel
     * must already be positioned where writeToParcel began writing them.
     */
    public void readFromParcel(Parcel source) {
        publicRoomList = new ArrayList<AnchorSearchV2>();
        source.readList(this.publicRoomList, AnchorSearchV2.class.getClassLoader());
        authorList = new ArrayList<AnchorSearchV2>();
        source.readList(this.authorList, AnchorSearchV2.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeList writes each element with its own type tag, which is why both readers pass
        // AnchorSearchV2's class loader to rebuild the entries.
        dest.writeList(this.publicRoomList);
        dest.writeList(this.authorList);
    }

    protected KnightLoveAnchorSearchInfo(Parcel in) {
        super(in);
        // Each list is created empty before readList fills it, because readList adds into an
        // existing list; a null list written by writeList therefore comes back empty, not null.
        this.publicRoomList = new ArrayList<AnchorSearchV2>();
        in.readList(this.publicRoomList, AnchorSearchV2.class.getClassLoader());
        this.authorList = new ArrayList<AnchorSearchV2>();
        in.readList(this.authorList, AnchorSearchV2.class.getClassLoader());
    }

    public static final Parcelable.Creator<KnightLoveAnchorSearchInfo> CREATOR = new Parcelable.Creator<KnightLoveAnchorSearchInfo>() {
        @Override
        public KnightLoveAnchorSearchInfo createFromParcel(Parcel source) {
            return new KnightLoveAnchorSearchInfo(source);
        }

        @Override
        public KnightLoveAnchorSearchInfo[] newArray(int size) {
            return new KnightLoveAnchorSearchInfo[size];
        }
    };
}
