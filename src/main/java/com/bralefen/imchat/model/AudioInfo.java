package com.bralefen.imchat.model;

import android.text.TextUtils;

import com.bralefen.env.AppEnvLite;

import org.json.JSONObject;

import java.io.File;

/**
 * A voice clip of a private chat. An uploaded clip has audioUrl; an own clip also keeps the file
 * it was recorded to (localPath). A remote clip is downloaded once to getDownloadPath().
 */
public class AudioInfo {
    /** Key of the clip: its download file name, and the key the download reports back. */
    public String audioId;
    public String audioUrl;
    public String localPath;
    /** Length in seconds. */
    public long duration;
    public boolean playing;

    /**
     * Reads a clip from a message's url1 ({"encryptUrl","duration"}) and url2
     * ({"path","duration"}); null when neither names a clip.
     */
    public static AudioInfo parse(int msgId, String url1, String url2) {
        AudioInfo info = new AudioInfo();
        try {
            if (!TextUtils.isEmpty(url1)) {
                JSONObject remote = new JSONObject(url1);
                info.audioUrl = remote.optString("encryptUrl");
                info.duration = remote.optLong("duration", 0L);
            }
        } catch (Exception e) {
            info.audioUrl = null;
        }
        try {
            if (!TextUtils.isEmpty(url2)) {
                JSONObject local = new JSONObject(url2);
                info.localPath = local.optString("path");
                if (info.duration <= 0L) {
                    info.duration = local.optLong("duration", 0L);
                }
            }
        } catch (Exception e) {
            info.localPath = null;
        }
        if (TextUtils.isEmpty(info.audioUrl) && TextUtils.isEmpty(info.localPath)) {
            return null;
        }
        info.audioId = TextUtils.isEmpty(info.audioUrl) ? "im_audio_" + msgId
                : "im_audio_" + Integer.toHexString(info.audioUrl.hashCode());
        return info;
    }

    /** The recorded file, or for a clip recorded elsewhere the file it is downloaded to. */
    public String getLocalPath() {
        return TextUtils.isEmpty(localPath) ? getDownloadPath() : localPath;
    }

    /** File a remote clip is downloaded to, in the app's cache. */
    public String getDownloadPath() {
        File dir = new File(AppEnvLite.getContext().getCacheDir(), "im_audio");
        return new File(dir, audioId).getAbsolutePath();
    }

    /** The file the clip plays from: the download for a remote clip, else the recorded file. */
    public String getPath() {
        return isRemote() ? getDownloadPath() : getLocalPath();
    }

    /** Played from the download when the recorded file is not on this device. */
    public boolean isRemote() {
        return !TextUtils.isEmpty(audioUrl) && (TextUtils.isEmpty(localPath) || !new File(localPath).exists());
    }

    /** Playable: the recorded file is here or the clip was uploaded. */
    public boolean isAvailable() {
        return !TextUtils.isEmpty(audioUrl) || (!TextUtils.isEmpty(localPath) && new File(localPath).exists());
    }

    public boolean isSame(AudioInfo other) {
        return other != null && TextUtils.equals(audioId, other.audioId);
    }
}
