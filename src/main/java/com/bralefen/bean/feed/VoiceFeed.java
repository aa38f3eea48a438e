package com.bralefen.bean.feed;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A voice chat entry of the discover list, older clients' form (type 25).
 */
public class VoiceFeed extends BaseFocusFeed {

    public String voice_url;
    public int duration;
    /** The feed's voice as the players take it: one entry with voice_url and duration, none without a url. */
    public List<VoiceInfo> voiceList = new ArrayList<>();

    public VoiceFeed() {
        this.type = TYPE_VOICE;
    }

    /**
     * Returns null when the input or its nested "feed" object is missing.
     */
    public static VoiceFeed fromJSON(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        JSONObject jsonfeed = jsonObject.optJSONObject("feed");
        if (jsonfeed == null) {
            return null;
        }
        VoiceFeed feed = new VoiceFeed();
        feed.parseJSON(jsonObject, jsonfeed);
        return feed;
    }

    @Override
    protected void parseSubJSON(JSONObject jsonObject, JSONObject jsonfeed) {
        voice_url = jsonfeed.optString("voice_url");
        duration = jsonfeed.optInt("duration");
        buildVoiceList();
    }

    private void buildVoiceList() {
        voiceList = new ArrayList<>();
        if (voice_url != null && !voice_url.isEmpty()) {
            VoiceInfo info = new VoiceInfo();
            info.url = voice_url;
            info.duration = duration;
            info.showDuration = duration;
            voiceList.add(info);
        }
    }

    public VoiceFeed(Parcel in, int type) {
        super(in, type);
        this.type = type;
        this.voice_url = in.readString();
        this.duration = in.readInt();
        buildVoiceList();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.voice_url);
        dest.writeInt(this.duration);
    }

    public static final Parcelable.Creator<VoiceFeed> CREATOR = new Parcelable.Creator<VoiceFeed>() {
        @Override
        public VoiceFeed createFromParcel(Parcel source) {
            // The parcel starts with the type int that BaseFeed.writeToParcel writes first.
            return new VoiceFeed(source, source.readInt());
        }

        @Override
        public VoiceFeed[] newArray(int size) {
            return new VoiceFeed[size];
        }
    };
}
