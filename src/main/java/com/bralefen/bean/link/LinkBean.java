/*
 * Groups the master and slave link lists of a connection. They are built from JSON by mapping each
 * array through JSONUtils, and carried across a Parcel as typed lists.
 */
package com.bralefen.bean.link;

import android.os.Parcel;
import android.os.Parcelable;

import com.engine.utils.JSONUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LinkBean implements Parcelable {

    public List<MasterLink> master;
    public List<SlaveLink> slave;

    public LinkBean() {
    }

    /**
     * Each array is fetched as its JSON text and mapped by JSONUtils. An absent key leaves that
     * list null, and a JSONException stops parsing, leaving any list not yet reached unset.
     */
    public LinkBean(JSONObject json) {
        try {
            if (json.has("master")) {
                master = JSONUtils.fromJsonArray(MasterLink[].class, json.getString("master"));
            }
            if (json.has("slave")) {
                slave = JSONUtils.fromJsonArray(SlaveLink[].class, json.getString("slave"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static LinkBean fromJSON(JSONObject json) {
        if (json == null) {
            return null;
        }
        return new LinkBean(json);
    }

    @Override
    public String toString() {
        return "LinkBean{" +
                "master=" + master +
                ", slave=" + slave +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // master is written before slave, and the parcel constructor reads them in the same order.
        // Android's typed-list calls record a null list and restore it as null.
        dest.writeTypedList(this.master);
        dest.writeTypedList(this.slave);
    }

    protected LinkBean(Parcel in) {
        this.master = in.createTypedArrayList(MasterLink.CREATOR);
        this.slave = in.createTypedArrayList(SlaveLink.CREATOR);
    }

    public static final Parcelable.Creator<LinkBean> CREATOR = new Parcelable.Creator<LinkBean>() {
        @Override
        public LinkBean createFromParcel(Parcel source) {
            return new LinkBean(source);
        }

        @Override
        public LinkBean[] newArray(int size) {
            return new LinkBean[size];
        }
    };
}
