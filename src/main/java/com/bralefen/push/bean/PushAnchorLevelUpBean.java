/*
 * Push message describing an anchor level change, including a list of privileges. parse keeps a
 * reference to the source JSON object and delegates field extraction to parseField, which can also
 * be called on its own with any JSON object of the same shape. Each privilege array entry is
 * turned back into JSON text and decoded into a Privilege. The parcel form writes the base data,
 * the scalars, the typed privilege list and finally the charm flag as one byte.
 */
package com.bralefen.push.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.engine.utils.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushAnchorLevelUpBean extends BasePushMessage {

    public int uid;
    public String level;
    public int charmlevel;
    public String level_text;
    public String privilege_text;
    public String stages_icon;
    public boolean charm_linked;
    /**
     * Starts empty, so a push with no privilege array leaves an empty list rather than null.
     */
    public List<Privilege> privilege = new ArrayList<Privilege>();
    public JSONObject mPushJson;

    @Override
    public void parse(JSONObject data) {
        super.parse(data);
        // Stores the caller's object itself; later changes to that object are visible here.
        mPushJson = data;
        parseField(data);
    }

    public void parseField(JSONObject data) {
        uid = data.optInt("uid");
        level = data.optString("level");
        charmlevel = data.optInt("charmlevel");
        level_text = data.optString("level_text");
        privilege_text = data.optString("privilege_text");
        stages_icon = data.optString("stages_icon");
        // optJSONArray returns null when the key is missing or is not an array, and in that case
        // the list is left as it is.
        JSONArray ar = data.optJSONArray("privilege");
        if (ar != null) {
            int count = ar.length();
            for (int idx = 0; idx < count; idx++) {
                // For an object element optString yields its JSON text, e.g. an element
                // {"name":"x"} becomes the string fed to fromJson.
                String privilegeStr = ar.optString(idx);
                Privilege privilege = JSONUtils.fromJson(Privilege.class, privilegeStr);
                // Entries are appended, so the list keeps whatever it held before this call.
                this.privilege.add(privilege);
            }
        }
        charm_linked = data.optBoolean("charm_linked");
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.uid);
        dest.writeString(this.level);
        dest.writeInt(this.charmlevel);
        dest.writeString(this.level_text);
        dest.writeString(this.privilege_text);
        dest.writeString(this.stages_icon);
        // Pairs with createTypedArrayList(Privilege.CREATOR) in the Parcel constructor; both sides
        // must use the same Privilege type.
        dest.writeTypedList(this.privilege);
        // Booleans travel as one byte, 1 for true and 0 for false, and are read back as any
        // nonzero byte meaning true.
        dest.writeByte(this.charm_linked ? (byte) 1 : (byte) 0);
    }

    public PushAnchorLevelUpBean() {
    }

    protected PushAnchorLevelUpBean(Parcel in) {
        super(in);
        this.uid = in.readInt();
        this.level = in.readString();
        this.charmlevel = in.readInt();
        this.level_text = in.readString();
        this.privilege_text = in.readString();
        this.stages_icon = in.readString();
        this.privilege = in.createTypedArrayList(Privilege.CREATOR);
        this.charm_linked = in.readByte() != 0;
    }

    public static final Parcelable.Creator<PushAnchorLevelUpBean> CREATOR = new Parcelable.Creator<PushAnchorLevelUpBean>() {
        @Override
        public PushAnchorLevelUpBean createFromParcel(Parcel source) {
            return new PushAnchorLevelUpBean(source);
        }

        @Override
        public PushAnchorLevelUpBean[] newArray(int size) {
            return new PushAnchorLevelUpBean[size];
        }
    };
}
