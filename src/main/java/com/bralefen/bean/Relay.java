/*
 * Holds a channel and up to three signature strings (usign, usign_ext, usign_h265), filled from
 * JSON by fromJSON or through setters and carried as a Parcelable. Two getters choose between
 * usign and usign_ext with opposite precedence. equals and hashCode compare all four fields.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Objects;

import org.json.JSONObject;

public class Relay implements Parcelable {
    /**
     * fromJSON never sets channel, so an instance built from JSON keeps this default; a Parcel
     * round trip carries whatever value is set.
     */
    public String channel = "live_bralefen_v2";
    public String usign;
    private String usign_ext;
    private String usign_h265;
    public Relay() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.channel);
        dest.writeString(this.usign);
        dest.writeString(this.usign_ext);
        dest.writeString(this.usign_h265);
    }

    protected Relay(Parcel in) {
        this.channel = in.readString();
        this.usign = in.readString();
        this.usign_ext = in.readString();
        this.usign_h265 = in.readString();
    }

    public static final Creator<Relay> CREATOR = new Creator<Relay>() {
        @Override
        public Relay createFromParcel(Parcel source) {
            return new Relay(source);
        }

        @Override
        public Relay[] newArray(int size) {
            return new Relay[size];
        }
    };

    public static Relay fromJSON(JSONObject json) {
        if (json == null) {
            return null;
        }
        Relay relay = new Relay();
        // optString returns an empty string for a missing key, so absent keys leave empty fields
        // rather than null ones.
        relay.usign = json.optString("usign");
        relay.usign_h265 = json.optString("usign_h265");
        relay.usign_ext = json.optString("usign_ext");
        return relay;
    }

    @Override
    public String toString() {
        // Prints channel, usign and usign_ext only.
        return "Relay{" +
                "channel='" + channel + '\'' +
                ", usign='" + usign + '\'' +
                ", usign_ext='" + usign_ext + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because this compares getClass, a subclass instance never equals a Relay.
        if (o == null || getClass() != o.getClass()) return false;
        Relay relay = (Relay) o;
        return Objects.equals(channel, relay.channel) &&
                Objects.equals(usign, relay.usign) &&
                Objects.equals(usign_h265, relay.usign_h265) &&
                Objects.equals(usign_ext, relay.usign_ext);
    }

    @Override
    public int hashCode() {
        return Objects.hash(channel, usign, usign_h265, usign_ext);
    }

    public String getUsign() {
        // usign_ext wins when it is non-empty, and TextUtils.isEmpty treats both null and "" as
        // empty. With usign "a" and usign_ext "b" this returns "b"; with usign_ext "" it returns
        // "a".
        if (TextUtils.isEmpty(usign_ext)) {
            return usign;
        } else {
            return usign_ext;
        }
    }

    public void setUsign(String usign) {
        this.usign = usign;
    }

    public void setUsign_ext(String usign_ext) {
        this.usign_ext = usign_ext;
    }

    public void setUsign_h265(String usign_h265) {
        this.usign_h265 = usign_h265;
    }

    /**
     * 使用混合进来的usign
     */
    public String getMixUsign() {
        // Precedence is the opposite of getUsign: with usign "a" and usign_ext "b" this returns
        // "a", and only an empty usign falls through to usign_ext.
        if (TextUtils.isEmpty(usign)) {
            return usign_ext;
        } else {
            return usign;
        }
    }

    public String getUsign_h265() {
        return usign_h265;
    }

}
