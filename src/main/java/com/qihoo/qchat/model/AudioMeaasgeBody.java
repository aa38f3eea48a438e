/*
 * Holds a voice message's remote address, local file path, length and playback flags, and moves
 * them between three forms: a stored JSON string read by the String constructor, JSON written back
 * by toJson and changAvailable, and an Android Parcel. In JSON the flags travel as 1 or 0
 * integers, while isPlay lives only in memory and in the parcel. toSendJson gives a reduced form
 * with just remoteUrl and length. getAudioPath fills audioLocalPath on first use, which changes
 * what hasPath, isSame and later JSON report.
 */
package com.qihoo.qchat.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.MD5Util;

import org.json.JSONObject;

public class AudioMeaasgeBody extends MessageBody implements Parcelable {

    public String remoteUrl;
    public String audioLocalPath;
    public long length;
    public boolean isPlay;
    public boolean isAvailable;
    public boolean isPlayed;
    /**
     * The exact string given to the String constructor, kept as received; changAvailable and the
     * setters do not rewrite it, but it is carried through the parcel.
     */
    private String originalContent;

    public AudioMeaasgeBody() {
        isPlay = false;
        isAvailable = false;
        isPlayed = false;
    }

    public AudioMeaasgeBody(String originalContent) {
        isPlay = false;
        isAvailable = false;
        isPlayed = false;
        this.originalContent = originalContent;
        // If the string is not a JSON object, the exception is printed and swallowed and every
        // field keeps its default of null, 0 or false; missing keys read as "" for strings and 0
        // for numbers.
        try {
            JSONObject jsonObject = new JSONObject(originalContent);
            remoteUrl = jsonObject.optString("remoteUrl");
            audioLocalPath = jsonObject.optString("audioLocalPath");
            // A flag counts as set only when stored as exactly 1; 0, 2 or a missing key all read
            // as false.
            isAvailable = (jsonObject.optInt("isAvailable") == 1);
            length = jsonObject.optLong("length");
            isPlayed = (jsonObject.optInt("isPlayed") == 1);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Sets isAvailable (only 1 means true) and returns the same JSON toJson would now produce, so
     * the caller can store it; returns null if building the JSON fails.
     */
    public String changAvailable(int isAvailableValue) {
        isAvailable = (isAvailableValue == 1);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("remoteUrl", remoteUrl);
            jsonObject.put("length", length);
            jsonObject.put("audioLocalPath", audioLocalPath);
            jsonObject.put("isAvailable", isAvailable ? 1 : 0);
            jsonObject.put("isPlayed", isPlayed ? 1 : 0);
            return jsonObject.toString();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return null;
    }

    /**
     * Derives a file name in the audio directory from MD5Util.md5 of remoteUrl plus ".m4a" and
     * stores it in audioLocalPath, so after the first call hasPath is true and toJson includes
     * this path.
     */
    public String getAudioPath() {
        if (TextUtils.isEmpty(audioLocalPath)) {
            audioLocalPath = FileUtilsLite.getAudioDir() + MD5Util.md5(remoteUrl) + ".m4a";
        }
        return audioLocalPath;
    }

    public String getLocalPath() {
        return audioLocalPath;
    }

    public String getOriginalContent() {
        return originalContent;
    }

    /**
     * True when either an uploaded address or a local file is known; hasUpload checks only the
     * remote side.
     */
    public boolean hasPath() {
        return !TextUtils.isEmpty(remoteUrl) || !TextUtils.isEmpty(audioLocalPath);
    }

    public boolean hasUpload() {
        return !TextUtils.isEmpty(remoteUrl);
    }

    /**
     * Remote addresses are compared first, and local paths only when those are empty or differ;
     * two bodies with both fields empty are never the same.
     */
    public boolean isSame(AudioMeaasgeBody audioMeaasgeBody) {
        if (audioMeaasgeBody == null) {
            return false;
        }
        if (!TextUtils.isEmpty(remoteUrl) && TextUtils.equals(remoteUrl, audioMeaasgeBody.remoteUrl)) {
            return true;
        }
        return !TextUtils.isEmpty(audioLocalPath) && TextUtils.equals(audioLocalPath, audioMeaasgeBody.audioLocalPath);
    }

    public void setAudioLocalPath(String audioLocalPath2) {
        audioLocalPath = audioLocalPath2;
    }

    /**
     * Takes an int and widens it; length is a long in every serialized form.
     */
    public void setLength(int length2) {
        length = (long) length2;
    }

    public void setRemoteUrl(String remoteUrl2) {
        remoteUrl = remoteUrl2;
    }

    public String toJson() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("remoteUrl", remoteUrl);
            jsonObject.put("length", length);
            jsonObject.put("audioLocalPath", audioLocalPath);
            jsonObject.put("isAvailable", isAvailable ? 1 : 0);
            jsonObject.put("isPlayed", isPlayed ? 1 : 0);
            return jsonObject.toString();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return null;
        }
    }

    /**
     * Outgoing form: only remoteUrl and length, leaving out the local path and all flags.
     */
    public String toSendJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("remoteUrl", remoteUrl);
            jsonObject.put("length", length);
            return jsonObject.toString();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return null;
        }
    }

    @Override
    public String toString() {
        return "AudioMeaasgeBody{img_url='" + remoteUrl + '\'' + ", audioLocalPath='" + audioLocalPath + '\'' + ", length=" + length + ", isAvailable=" + isAvailable + ", isPlayed=" + isPlayed + '}';
    }

    public static final Creator<AudioMeaasgeBody> CREATOR = new Creator<AudioMeaasgeBody>() {
        @Override
        public AudioMeaasgeBody createFromParcel(Parcel source) {
            return new AudioMeaasgeBody(source);
        }

        @Override
        public AudioMeaasgeBody[] newArray(int size) {
            return new AudioMeaasgeBody[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Write order must match the read order in the Parcel constructor exactly: three strings,
        // one long, then isPlay, isAvailable and isPlayed as bytes.
        dest.writeString(this.originalContent);
        dest.writeString(this.remoteUrl);
        dest.writeString(this.audioLocalPath);
        dest.writeLong(this.length);
        dest.writeByte(this.isPlay ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isAvailable ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isPlayed ? (byte) 1 : (byte) 0);
    }

    protected AudioMeaasgeBody(Parcel in) {

        // These defaults are overwritten by the reads below; every field comes from the parcel.
        isPlay = false;
        isAvailable = false;
        isPlayed = false;
        this.originalContent = in.readString();
        this.remoteUrl = in.readString();
        this.audioLocalPath = in.readString();
        this.length = in.readLong();
        this.isPlay = in.readByte() != 0;
        this.isAvailable = in.readByte() != 0;
        this.isPlayed = in.readByte() != 0;
    }
}
