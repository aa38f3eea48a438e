/*
 * Answers calls from a web page by dispatching on a method name to small native handlers. These
 * handlers read screen size and device info, store and read string preferences under a shared
 * prefix, show toasts, write log lines, vibrate, open the upgrade screen, and post secure API
 * requests. Most handlers report back through the IJSCallback set by setIJSCallback, wrapping the
 * payload with JSBridgeUtil.buildResult as code, message and data. If no callback has been set,
 * the work is still done but no reply is sent. extendsData must be supplied through setExtendsData
 * before the page asks for it.
 */
package com.bralefen.h5plugin.bridge;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.text.TextUtils;

import com.engine.logfile.LogManager;
import com.engine.utils.JSONUtils;
import com.bralefen.env.AppEnvLite;
import com.bralefen.h5plugin.utils.JSBridgeUtil;
import com.bralefen.host.HostErrorCounter;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.network.Request.SecurityPostJsonRequest;
import com.bralefen.upgrade.UpgradeActivity;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.webview.bridge.IJSCallDefault;
import com.bralefen.webview.bridge.IJSCallback;
import com.prinono.zego.uitl.PlayViewUtil;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @deprecated
 */
@Deprecated
public class DefaultJSCall implements IJSCallDefault {

    private static final int LOGCAT_LOG = 0;
    /**
     * Only a log request whose type equals this value is written to the log file. Any other type
     * is ignored.
     */
    private static final int FILE_LOG = 1;
    /**
     * Used as the prefix of every line this bridge writes to the log file.
     */
    private String mBridgeName;
    private String TAG = DefaultJSCall.class.getSimpleName();
    /**
     * Read at reply time, not captured per call, so an asynchronous response uses whatever
     * callback is set when it arrives.
     */
    public IJSCallback jsCallback;
    /**
     * Raw JSON text that getExtendsData parses on each request and returns to the page.
     */
    private String extendsData;

    public DefaultJSCall(String bridgeName) {
        mBridgeName = bridgeName;
    }

    @Override
    public void setIJSCallback(IJSCallback jsCallback) {
        this.jsCallback = jsCallback;
    }

    /**
     * Matches methodName exactly, so case matters. An empty name or a name not listed here is
     * ignored, and the page gets no reply.
     */
    @Override
    public void invoke(String methodName, final String callbackId, JSONObject jsonObject) {
        if (TextUtils.isEmpty(methodName)) {
            return;
        }
        if (TextUtils.equals(methodName, "getScreenSize")) {
            getScreenSize(callbackId, jsonObject);
        } else if (TextUtils.equals(methodName, "setValue")) {
            setValue(callbackId, jsonObject);
        } else if (TextUtils.equals(methodName, "getValue")) {
            getValue(callbackId, jsonObject);
        } else if (TextUtils.equals(methodName, "showToast")) {
            showToast(callbackId, jsonObject);
        } else if (TextUtils.equals(methodName, "log")) {
            log(callbackId, jsonObject);
        } else if (TextUtils.equals(methodName, "vibrate")) {
            vibrate(callbackId, jsonObject);
        } else if (TextUtils.equals(methodName, "checkUpdate")) {
            checkUpdate(callbackId, jsonObject);
        } else if (TextUtils.equals(methodName, "callSecureAPI")) {
            callSecureAPI(callbackId, jsonObject);
        } else if (TextUtils.equals(methodName, "getDevInfo")) {
            getDevInfo(callbackId, jsonObject);
        } else if (TextUtils.equals(methodName, "getExtendsData")) {
            getExtendsData(callbackId, jsonObject);
        } else if (TextUtils.equals(methodName, "getReplaceHostConfig")) {
            getHostConfig(callbackId, jsonObject);
        }
    }

    private void stubMethod(String callbackId, JSONObject jsonObject) {
    }

    /**
     * Returns the host config JSON with the current rule map added under "used". If there is no
     * config, the reply still goes out with null data, and it is sent even when callbackId is
     * empty.
     */
    private void getHostConfig(String callbackId, JSONObject jsonObject) {
        try {
            HostErrorCounter instance = HostErrorCounter.INSTANCE;
            JSONObject configJson = instance.getConfigJson();

            if (configJson != null) {
                String map2json = JSONUtils.toJsonString(instance.getRuleMap());
                if (!TextUtils.isEmpty(map2json)) {
                    configJson.put("used", new JSONObject(map2json));
                }
            }
            if (jsCallback != null) {
                jsCallback.callbackJS(callbackId, JSBridgeUtil.buildResult(0, "", configJson));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setExtendsData(String extendsData) {
        this.extendsData = extendsData;
    }

    /**
     * If extendsData does not parse as a JSON object, the exception is swallowed and the page
     * still gets code 0 with an empty object.
     */
    private void getExtendsData(String callbackId, JSONObject jsonObject) {
        if (TextUtils.isEmpty(callbackId)) {
            return;
        }
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("extendsData", new JSONObject(extendsData));
        } catch (JSONException e) {
            // 无视异常
            e.printStackTrace();
        }
        if (jsCallback != null) {
            jsCallback.callbackJS(callbackId, JSBridgeUtil.buildResult(0, "", jsonObj));
        }
    }

    /**
     * Replies only when the page gave a callbackId. A failed put leaves that field out instead of
     * failing the reply.
     */
    private void getDevInfo(String callbackId, JSONObject jsonObject) {
        if (TextUtils.isEmpty(callbackId)) {
            return;
        }
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("deviceId", AppEnvLite.getDeviceId());
            jsonObj.put("bralefenVersion", AppEnvLite.getVersionName());
        } catch (JSONException e) {
            // 无视异常
            e.printStackTrace();
        }
        if (jsCallback != null) {
            jsCallback.callbackJS(callbackId, JSBridgeUtil.buildResult(0, "", jsonObj));
        }
    }

    /**
     * Forwards a POST to the page-given apiurl and relays the result. The reply is asynchronous
     * and comes on success, on server or network failure, or if building the request throws.
     * Without a callbackId or params, nothing is sent or replied.
     */
    private void callSecureAPI(final String callbackId, JSONObject jsonObject) {
        if (!TextUtils.isEmpty(callbackId) && jsonObject != null) {
            try {
                String apiurl = jsonObject.optString("apiurl");
                JSONObject postObj = jsonObject.optJSONObject("postParams");
                HashMap<String, String> postParams = new HashMap<>();
                if (postObj != null) {
                    // Flattens postParams to a String map with optString, so a nested object or
                    // number is sent as its text form, e.g. 5 becomes "5".
                    Iterator<String> iterator = postObj.keys();
                    String key;
                    while (iterator.hasNext()) {
                        key = iterator.next();
                        postParams.put(key, postObj.optString(key));
                    }
                }
                HttpRequest<JSONObject> request = new SecurityPostJsonRequest(apiurl, new JsonRequestListener() {
                    @Override
                    public void onFailure(HttpError error, int serverErrno, String serverMsg, JSONObject rootJson) {
                        if (jsCallback != null) {
                            jsCallback.callbackJS(callbackId, JSBridgeUtil.buildResult(serverErrno, serverMsg, rootJson));
                        }
                    }

                    @Override
                    public void onResponse(JSONObject rootJson) {
                        if (jsCallback != null) {
                            jsCallback.callbackJS(callbackId, JSBridgeUtil.buildResult(0, "", rootJson));
                        }
                    }
                });
                request.setPostParameters(postParams);
                HttpClient.executeAsync(request);
            } catch (Exception e) {
                e.printStackTrace();
                if (jsCallback != null) {
                    // Any setup failure reaches the page as code 91001 with no data.
                    jsCallback.callbackJS(callbackId, JSBridgeUtil.buildResult(91001, "invalid params", null));
                }
            }

        }
    }

    /**
     * Opens the upgrade screen without replying to the page. NEW_TASK is needed to start an
     * activity from a context that is not an Activity.
     */
    private void checkUpdate(String callbackId, JSONObject jsonObject) {
        Intent intent = new Intent(AppEnvLite.getContext(), UpgradeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppEnvLite.getContext().startActivity(intent);
    }

    /**
     * Vibrates for the "duration" field in milliseconds, or for 1000 ms when the field or the
     * whole params object is missing. No reply is sent.
     */
    private void vibrate(String callbackId, JSONObject jsonObject) {
        Vibrator vibrator = (Vibrator) AppEnvLite.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        if (null != vibrator) {
            if (null != jsonObject) {
                vibrator.vibrate(jsonObject.optLong("duration", 1000));
            } else {
                vibrator.vibrate(1000);
            }
        }
    }

    private void log(String callbackId, JSONObject jsonObject) {
        if (jsonObject != null) {
            try {
                String logStr = jsonObject.optString("logmsg");
                if (!TextUtils.isEmpty(logStr)) {
                    int logType = jsonObject.optInt("type");
                    if (logType == FILE_LOG) {
                        LogManager.getInstance().d(mBridgeName + "-LOG: " + logStr);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Only zero versus non-zero duration matters. For example, duration 3000 with isCenter false
     * calls showToastWithDuration with true, while duration 0 uses the default short toast. An
     * empty msg shows nothing.
     */
    private void showToast(String callbackId, JSONObject jsonObject) {
        if (jsonObject != null) {
            try {
                String text = jsonObject.optString("msg");
                if (!TextUtils.isEmpty(text)) {
                    int duration = jsonObject.optInt("duration", 0);
                    boolean isCenter = jsonObject.optBoolean("isCenter", false);
                    if (0 == duration) {
                        if (isCenter) {
                            ToastUtils.showCenterToast(AppEnvLite.getContext(), text, false);
                        } else {
                            ToastUtils.showToast(AppEnvLite.getContext(), text);
                        }
                    } else {
                        if (isCenter) {
                            ToastUtils.showCenterToast(AppEnvLite.getContext(), text, true);
                        } else {
                            ToastUtils.showToastWithDuration(AppEnvLite.getContext(), text, true);
                        }
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Prefixes every bridge key, so "token" is stored as "JSBridge_token". The page and the static
     * helpers must use this same mapping to see each other's values.
     */
    private static synchronized String getJSKey(String oldKey) {
        return "JSBridge" + "_" + oldKey;
    }

    /**
     * Lets native code read a value the page stored with setValue.
     */
    public static String getValue(String key) {
        return PreferenceManagerLite.getStringPref(getJSKey(key));
    }

    /**
     * An empty key is ignored. A missing value is stored as an empty string, because optString
     * falls back to "". No reply is sent.
     */
    private void setValue(String callbackId, JSONObject jsonObject) {
        if (jsonObject != null) {
            try {
                String key = jsonObject.optString("key");
                String value = jsonObject.optString("value");
                if (!TextUtils.isEmpty(key)) {
                    PreferenceManagerLite.putStringPref(getJSKey(key), value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void setValue(String key, String value) {
        try {
            if (!TextUtils.isEmpty(key)) {
                PreferenceManagerLite.putStringPref(getJSKey(key), value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A found value replies code 0 with key and value. A null from preferences replies 90001
     * "value not found" with just the key. An empty callbackId or key gets no reply at all.
     */
    private void getValue(String callbackId, JSONObject jsonObject) {

        if (!TextUtils.isEmpty(callbackId) && jsonObject != null) {

            try {
                String key = jsonObject.optString("key");
                if (!TextUtils.isEmpty(key)) {
                    String value = PreferenceManagerLite.getStringPref(getJSKey(key));
                    JSONObject json = new JSONObject();
                    if (null != value) {
                        json.put("key", key);
                        json.put("value", value);
                        if (jsCallback != null) {
                            jsCallback.callbackJS(callbackId, JSBridgeUtil.buildResult(0, "", json));
                        }
                    } else {
                        json.put("key", key);
                        if (jsCallback != null) {
                            jsCallback.callbackJS(callbackId, JSBridgeUtil.buildResult(90001, "value not found", json));
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reports the screen size in both raw pixels and density-independent units, converted with
     * px2dip. For example, a width of 1080 px at density 3 is 360 dip.
     */
    private void getScreenSize(String callbackId, JSONObject jsonObject) {
        try {
            JSONObject json = new JSONObject();

            json.put("screenwidth_px", PlayViewUtil.getScreenWidth());
            json.put("screenheight_px", PlayViewUtil.getScreenHeight());
            json.put("screenwidth", PlayViewUtil.px2dip(PlayViewUtil.getScreenWidth()));
            json.put("screenheight", PlayViewUtil.px2dip(PlayViewUtil.getScreenHeight()));
            if (jsCallback != null) {
                jsCallback.callbackJS(callbackId, JSBridgeUtil.buildResult(0, "", json));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
