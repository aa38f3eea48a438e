/*
 * Reads usersImg and a nested mount object from the extension JSON and carries them through a
 * Parcel after the BaseChat data. parseExtends always returns true, so a null or malformed payload
 * still yields an instance, with fields left null.
 */
package com.bralefen.bean.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.engine.utils.JSONUtils;

import org.json.JSONObject;

/**
 * 冲恒星职位-皇龙开始
 */
public class ChatEmperorDragonBegin extends BaseChat {
    public String usersImg;// 头像
    public EmperorDragonMount mount;

    public ChatEmperorDragonBegin() {

    }

    @Override
    public boolean parseExtends(int type, JSONObject json) {
        if (json != null) {
            try {
                usersImg = json.optString("usersImg");
                // mount arrives as JSON text from optString and is converted by JSONUtils; if that
                // throws, the exception is dropped and mount stays unset while usersImg is already
                // assigned.
                mount = JSONUtils.fromJson(EmperorDragonMount.class, json.optString("mount"));
            } catch (Exception e) {
                e.getLocalizedMessage();
            }

        }
        return true;
    }

    /**
     * Wraps a single id string, parceled as one string.
     */
    public static class EmperorDragonMount implements Parcelable {
        public String id;// 座驾id

        public EmperorDragonMount() {
        }

        public String toString() {
            return "EmperorDragonMount{" +
                    "id='" + id + '\'' +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.id);
        }

        protected EmperorDragonMount(Parcel in) {
            this.id = in.readString();
        }

        public static final Creator<EmperorDragonMount> CREATOR = new Creator<EmperorDragonMount>() {
            @Override
            public EmperorDragonMount createFromParcel(Parcel source) {
                return new EmperorDragonMount(source);
            }

            @Override
            public EmperorDragonMount[] newArray(int size) {
                return new EmperorDragonMount[size];
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is superclass data, usersImg, then mount; the Parcel constructor reads in this
        // exact order.
        super.writeToParcel(dest, flags);
        dest.writeString(this.usersImg);
        dest.writeParcelable(this.mount, flags);
    }

    protected ChatEmperorDragonBegin(Parcel in) {
        super(in);
        this.usersImg = in.readString();
        this.mount = in.readParcelable(EmperorDragonMount.class.getClassLoader());
    }

    public static final Creator<ChatEmperorDragonBegin> CREATOR = new Creator<ChatEmperorDragonBegin>() {
        @Override
        public ChatEmperorDragonBegin createFromParcel(Parcel source) {
            return new ChatEmperorDragonBegin(source);
        }

        @Override
        public ChatEmperorDragonBegin[] newArray(int size) {
            return new ChatEmperorDragonBegin[size];
        }
    };

    public String toString() {
        return "ChatEmperorDragonBegin{" +
                "usersImg='" + usersImg + '\'' +
                ", mount=" + mount +
                '}';
    }
}
