/*
 * Holds one page of anchor search results: fromJSON builds it from a JSON response, and the Parcel
 * constructor and writeToParcel carry it between Android components. The offset and more fields
 * hold the paging state, and users holds the parsed anchors. writeToParcel and the Parcel
 * constructor must keep the same field order, after the fields that BaseStoreData handles.
 */
package com.bralefen.knightgroup.fragment.anchor.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.engine.utils.JSONUtils;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.feed.BaseStoreData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class KnightAnchorSearchInfo extends BaseStoreData{
    public String query;
    public List<String> hitList;
    public String offset;
    public boolean more;
    public List<AuchorBean> users;
    public KnightAnchorSearchInfo() {
    }

    /**
     * Returns null for null input. A missing offset becomes an empty string and a missing more
     * becomes false, which are the defaults of optString and optBoolean, and users stays null when
     * the array is absent or empty.
     */
    public static KnightAnchorSearchInfo fromJSON(JSONObject jSONObject) {
        if (jSONObject == null) {
            return null;
        }
        KnightAnchorSearchInfo info = new KnightAnchorSearchInfo();
        info.offset = jSONObject.optString("offset");
        info.more = jSONObject.optBoolean("more");
        JSONArray userList = jSONObject.optJSONArray("users");
        if (userList != null && userList.length() > 0) {
            int size = userList.length();
            List<AuchorBean> list = new ArrayList<>();
            // Each element is read back as text and parsed on its own, so an entry for which
            // JSONUtils returns null is skipped rather than failing the list; three entries with
            // one unparseable give two users.
            for (int i = 0; i < size; i++) {
                String str = userList.optString(i);
                AuchorBean o = JSONUtils.fromJson(AuchorBean.class, str);
                if (o != null) {
                    list.add(o);
                }
            }
            info.users = list;
        }


        return info;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass writes its fields first, and the Parcel constructor reads them back at
        // the same position through super(in).
        super.writeToParcel(dest, flags);
        dest.writeString(this.query);
        dest.writeStringList(this.hitList);
        dest.writeString(this.offset);
        // more travels as one byte, 1 for true and 0 for false, and the constructor reads any
        // nonzero byte as true.
        dest.writeByte(this.more ? (byte) 1 : (byte) 0);
        dest.writeTypedList(this.users);
    }

    protected KnightAnchorSearchInfo(Parcel in) {
        super(in);
        this.query = in.readString();
        this.hitList = in.createStringArrayList();
        this.offset = in.readString();
        this.more = in.readByte() != 0;
        // A users list that was written as null by writeTypedList is read back as null; otherwise
        // a new list is built with AuchorBean.CREATOR.
        this.users = in.createTypedArrayList(AuchorBean.CREATOR);
    }

    public static final Parcelable.Creator<KnightAnchorSearchInfo> CREATOR = new Parcelable.Creator<KnightAnchorSearchInfo>() {
        @Override
        public KnightAnchorSearchInfo createFromParcel(Parcel source) {
            return new KnightAnchorSearchInfo(source);
        }

        @Override
        public KnightAnchorSearchInfo[] newArray(int size) {
            return new KnightAnchorSearchInfo[size];
        }
    };
}
