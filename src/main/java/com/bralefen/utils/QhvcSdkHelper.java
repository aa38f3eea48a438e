/*
 * Keeps one eagerly created instance that sets up the live-cloud SDK at most once, then runs an
 * app validity check in the background. ensureInit reads the atomic flag without locking and calls
 * the synchronized init3, which checks again so that concurrent callers initialize only once. The
 * flag is set only after QHVCSdk init returns, so an exception there leaves it false and a later
 * call tries again. An IO job then loads player settings into CloudPlayerRender and calls
 * validate, which builds a signed token for validityCheck. updateUserId later pushes the current
 * user id into the SDK's config.
 */
package com.bralefen.utils;

import android.text.TextUtils;

import com.bralefen.editvideo.sdk.BaseProc;
import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.network.HttpConstant;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.video_render.CloudPlayerRender;
import com.qihoo.livecloud.authentication.QHVCAppAuth;
import com.qihoo.livecloud.sdk.DebugUtils;
import com.qihoo.livecloud.sdk.QHVCSdk;
import com.qihoo.livecloud.sdk.QHVCSdkConfig;
import com.qihoo.livecloud.tools.LogEntry;
import com.qihoo.livecloud.tools.MD5;
import com.qihoo.livecloud.tools.Stats;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class QhvcSdkHelper {
    private static QhvcSdkHelper instance = new QhvcSdkHelper();
    private AtomicBoolean initialized = new AtomicBoolean(false);

    private QhvcSdkHelper() {

    }

    private synchronized void init3() {
        if (initialized.get()) {
            return;
        }

        DebugUtils debugUtils = new DebugUtils();
        // With the qhvc_trace_log preference on, the debug helper writes log files at key log
        // level 1; otherwise it is left as constructed.
        boolean isOn = PreferenceManagerLite.getBooleanPref("qhvc_trace_log", false);
        if (isOn) {
            debugUtils.setWriteLogs(true);
            debugUtils.setKeyLogLevel(1);
        }

        // The machine id and the user id each fall back to the guest uid when empty.
        String deviceId = Utils.getSsaid();
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = UserUtilsLite.getGuestUid();
        }
        QHVCSdkConfig.Builder builder = new QHVCSdkConfig.Builder(AppEnvLite.getContext())
                .setAppId("YOUR_APP_ID")
                .setAppVersion(AppEnvLite.getVersionName())
                .setMachineId(deviceId)
                .setUserId(getUserId())
                .setDebugUtils(debugUtils);

        String logPath = BaseProc.b()+"mediacloud"+ File.separator;

        // The log directory is created before LogEntry and the SDK are pointed at it.
        File file_dir = new File(logPath);
        if(!file_dir.exists()) {
            file_dir.mkdirs();
        }
        LogEntry.setLogDir(logPath);
        QHVCSdk.getInstance().init(builder.build());
        if (HttpConstant.a) {
            Stats.test_setNotifyUrl("http://tqos.live.360.cn/vc.gif", "http://fbtest.live.360.cn/fb.gif", "http://fbtest.live.360.cn/mic.gif", null);
        }
        initialized.set(true);

        JobWorker.submit_IO(new Runnable() {
            @Override
            public void run() {
                // EXTRA_CONTROL is replaced only by non-empty stored text, while USE_EXTRA is
                // always overwritten and defaults to false.
                String extrText = PreferenceManagerLite.getStringPrefWithDefault("cloud_player_setting_text","");
                CloudPlayerRender.USE_EXTRA = PreferenceManagerLite.getBooleanPref("cloud_player_setting", false);
                if (!TextUtils.isEmpty(extrText)) {
                    CloudPlayerRender.EXTRA_CONTROL = extrText;
                }
                validate();
            }
        });
    }


    /**
     * 获取Hmac-Sha1加密串（Base64编码）
     */
    public static String hmacSha1Base64(String s, String k) throws Exception {
        String type = "HmacSHA1";
        // Key and message bytes use the platform default charset. Base64.DEFAULT wraps lines, so
        // the result ends with a newline.
        SecretKeySpec secret = new SecretKeySpec(k.getBytes(), type);
        Mac mac = Mac.getInstance(type);
        mac.init(secret);
        byte[] digst = mac.doFinal(s.getBytes());
        return android.util.Base64.encodeToString(digst, android.util.Base64.DEFAULT);
    }

    private String getUserId() {
        String userId = UserUtilsLite.getUserId();
        if (TextUtils.isEmpty(userId)) {
            //默认id
            userId = UserUtilsLite.getGuestUid();
        }
        return userId;
    }

    public static QhvcSdkHelper getInstance() {
        return instance;
    }

    /**
     * Keys are sorted and empty values dropped before joining, so {b=2, a=1, c=""} gives
     * "a=1&b=2". substring(1) strips the leading "&", so at least one non-empty value is needed or
     * it throws StringIndexOutOfBoundsException.
     */
    private static String buildQueryString(Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        Object[] paramsKey = params.keySet().toArray();
        if (paramsKey != null) {
            Arrays.sort(paramsKey);
            String key;
            String value;
            for (Object objectKey : paramsKey) {
                key = (String) objectKey;
                value = params.get(key);
                if (!TextUtils.isEmpty(value)) {
                    builder.append("&").append(key)
                            .append("=").append(value);
                }
            }
            return builder.substring(1);
        } else {
            return "";
        }
    }

    // Token is "userId:" followed by the HMAC-SHA1 signature of userId, expire, nonce and the signed params
    private String buildAuthToken(String appId, String userId, String securityKey, int nonce, long expire) {
        // Only appid goes into the signed params. The HMAC input joins userId, expire, nonce and
        // that signature with newlines. If the HMAC throws, the exception is printed and
        // encryptString stays null, so the token ends in "null".
        Map<String, String> map1 = new HashMap<>();
        map1.put("appid", appId);
        String signature = md5Sign(buildQueryString(map1), nonce);
        String md5 = userId + "\n" + expire + "\n" + nonce + "\n" + signature;
        String encryptString = null;
        try {
            encryptString = hmacSha1Base64(md5, securityKey);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return userId + ":" + encryptString;
    }

    private static String md5Sign(String params, int nonce) {
        // The nonce is appended as decimal text to the first digest, and the combined string is
        // hashed again.
        String md5 = MD5.encryptMD5(params) + nonce;
        return MD5.encryptMD5(md5);
    }


    private void validate() {
        int nonce = new Random(100000000l).nextInt();
        // expire is the current Unix time in seconds. The same nonce and expire go into the token
        // and into validityCheck, so the two must match.
        long expire = System.currentTimeMillis() / 1000;
        String authToken = buildAuthToken("YOUR_APP_ID", SecurityUtils.a("67b1bfd75841a0f3b00dcf9cc9810eedd207c8c8d670b9251ad576b7117c7a066883f3de8825e165"), SecurityUtils.a("4b382e5abe8673ed73c24854b990677e8b464c49a450764ccfc122abeb7af30ad4d0eebf2b989f72"), nonce, expire);
        QHVCSdk.getInstance().validityCheck("YOUR_APP_ID", authToken, expire, nonce, new QHVCAppAuth.ResultCallback<String>() {
            @Override
            public void onSuccess(String data) {
                // The check result is not used
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                // The check result is not used
            }
        });
    }

    public void ensureInit() {
        if (initialized.get()) {
            return;
        }
        init3();
    }

    public void updateUserId() {
        try {
            // Any exception from reading or updating the SDK config is printed and swallowed.
            QHVCSdkConfig config = QHVCSdk.getInstance().getConfig();
            config.setUserId(getUserId());
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
