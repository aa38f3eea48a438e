package com.bralefen.bean.chat;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * The room's web app changed (types 104 and 105): isWan is 1 when the plugin is shown in its
 * large form, loadUrl the page it loads.
 */
public class ChatWebAppChange extends BaseChat {
    public int isWan;
    public String loadUrl;

    public ChatWebAppChange() {
    }

    @Override
    public boolean parseExtends(int type, JSONObject json) {
        if (json != null) {
            isWan = json.optInt("isWan");
            loadUrl = json.optString("loadUrl");
        }
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.isWan);
        dest.writeString(this.loadUrl);
    }

    protected ChatWebAppChange(Parcel in) {
        super(in);
        this.isWan = in.readInt();
        this.loadUrl = in.readString();
    }

    public static final Parcelable.Creator<ChatWebAppChange> CREATOR = new Parcelable.Creator<ChatWebAppChange>() {
        @Override
        public ChatWebAppChange createFromParcel(Parcel source) {
            return new ChatWebAppChange(source);
        }

        @Override
        public ChatWebAppChange[] newArray(int size) {
            return new ChatWebAppChange[size];
        }
    };
}
