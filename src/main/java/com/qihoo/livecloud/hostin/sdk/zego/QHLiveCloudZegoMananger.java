/*
 * Owns the process-wide Zego engine and its one-time setup. initSDK configures logging and
 * registers QHLiveCloudVideoSourceForZego as the external capture factory when video is wanted. It
 * then sets engine options and initializes with a key decoded by getSignKey; later calls do
 * nothing until uninit. uninit tears the engine down and drops the singleton, so the next
 * getInstance starts from empty state, and setZegoLogPath only takes effect if called before
 * initSDK.
 */
package com.qihoo.livecloud.hostin.sdk.zego;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.qihoo.livecloud.tools.LogEntry;
import com.qihoo.livecloud.tools.Logger;
import com.qihoo.livecloud.tools.RC4;
import com.qihoo.livecloud.tools.URLSafeBase64;
import com.zego.zegoavkit2.ZegoAVKit;
import com.zego.zegoavkit2.ZegoExternalVideoCapture;

import java.io.File;

public class QHLiveCloudZegoMananger {

    private final String RC4_KEY = "RC4_KEY_PLACEHOLDER";
    private static QHLiveCloudZegoMananger sInstance;

    private ZegoAVKit mZegoAVKit = null;
    private QHLiveCloudVideoSourceForZego mVideoSource;
    private String mZegoLogPath = null;

    private QHLiveCloudZegoMananger() {
    }

    public static QHLiveCloudZegoMananger getInstance() {
        // Double-checked creation: the lock is taken only while no instance exists.
        if (sInstance == null) {
            synchronized (QHLiveCloudZegoMananger.class) {
                if (sInstance == null)
                    sInstance = new QHLiveCloudZegoMananger();
            }
        }

        return sInstance;
    }

    public byte[] getSignKey(String sign) {
        // Undoes two layers: URL-safe Base64 decode and RC4 decrypt to text, then Base64 decode
        // and RC4 decrypt again to the raw key bytes.
        byte[] signKey = RC4.decry_RC4_toByte(URLSafeBase64.decode(RC4.decry_RC4(URLSafeBase64.decode(sign, Base64.NO_WRAP), RC4_KEY), Base64.NO_WRAP), RC4_KEY);
        return signKey;
    }

    public void initSDK(Context context, String appID, String sign, boolean videoEnabled, boolean videoTexture, int audioSampleRate) {

        // Only the first call after construction or uninit does any setup.
        if (mZegoAVKit == null) {
            mZegoAVKit = new ZegoAVKit();

            String logPath;
            // Path precedence is the setZegoLogPath value, then the shared log directory plus
            // zego_log, then a fixed external-storage path; a trailing separator and zego/ are
            // always added, so /a/b becomes /a/b/zego/.
            if (TextUtils.isEmpty(LogEntry.getLogDir())) {
                logPath = "/sdcard/zegoLog";
            } else {
                logPath = LogEntry.getLogDir() + "zego_log"+File.separator;
            }
            if (!TextUtils.isEmpty(mZegoLogPath)) {
                logPath = mZegoLogPath;
            }

            if (!logPath.endsWith(File.separator)) {
                logPath += File.separator;
            }
            logPath += "zego/";

            Logger.i("LiveCloudHostIn", "zego log path: " + logPath);
            mZegoAVKit.setLogLevel(context, 4, logPath);

            // The capture factory is registered before init, and only when video is enabled or
            // uses textures.
            if (videoEnabled || videoTexture) {
                mVideoSource = new QHLiveCloudVideoSourceForZego();
                ZegoExternalVideoCapture.setVideoCaptureFactory(mVideoSource, 0);
            }

            byte[] signKey = getSignKey(sign);
            // appID must be a decimal number; otherwise NumberFormatException is thrown here,
            // after logging and the capture factory are set up but before init.
            long appId = Long.parseLong(appID);
            ZegoAVKit.setAudioDeviceMode(3);
            ZegoAVKit.setConfig("emulation_prevention_byte=true");
            ZegoAVKit.setConfig("prep_high_pass_filte=false");
            ZegoAVKit.setConfig("adapt_to_system_karaok=true");
            ZegoAVKit.setConfig("auxiliary_delay_mode=0");
            // Non-positive rates leave the engine's default encoder sample rate.
            if (audioSampleRate > 0) {
                ZegoAVKit.setConfig("audio_encoder_samplerate=" + audioSampleRate);
            }
            mZegoAVKit.init(appId, signKey, context);
        }
    }

    public void uninit() {
        if (mZegoAVKit != null) {
            // Errors from unInit are logged and swallowed so the fields below are still reset.
            try {
                mZegoAVKit.unInit();
            } catch (Exception e) {
                Logger.e("LiveCloudHostIn", e.getMessage());
            }
        }
        mZegoAVKit = null;
        // Dropping the singleton means the video source and log path held by this instance are not
        // reused.
        sInstance = null;
    }

    public QHLiveCloudVideoSourceForZego getVideoSource() {
        return mVideoSource;
    }

    public ZegoAVKit getZegoAVKit() {
        return mZegoAVKit;
    }

    public void setZegoLogPath(String zegoLogPath) {
        mZegoLogPath = zegoLogPath;
    }
}
