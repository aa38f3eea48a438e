/*
 * Sends device identifiers to a statistics endpoint. buildUrl assembles a query string from the
 * shared request info and the app channel, sendRequest adds identifier parameters that depend on
 * granted permissions, and HttpClientNative sends the request. Responses and failures are only
 * logged, and nothing is stored or returned to the caller.
 */
package com.bralefen.base;

import android.content.Context;

import com.bralefen.base.permission.PermissionManager;
import com.bralefen.env.AppEnvLite;
import com.bralefen.network.HttpClientNative;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.ExtraInfo;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.Security;
import com.bralefen.utils.Utils;
import com.lidroid.xutils.BaseBean;
import com.qihoo.sdk.report.QHStatAgent;

import java.util.List;

public class ChannelAndroidIdStatistic {

    private static final String TAG = "ChannelAndroidIdStatist";

    /**
     * Any exception from building or sending the request is rethrown as a RuntimeException with a
     * fixed message, so callers must catch that type to survive a failure.
     */
    public static final void sendAndroidId(Context context) {
        try {
            sendRequest(context);
        } catch(Exception e) {
            throw new RuntimeException("sendAndroidId failed");
        }
    }

    private static final void sendRequest (Context context) {
        String url = buildUrl();
        LivingLog.e(TAG, url);

        // The response and failure callbacks only write to the log at error level, and the async
        // callback does nothing.
        ModelRequest request = new ModelRequest(url, new ModelRequestListener<BaseBean>() {
            @Override
            public void onResponse(BaseBean response) {
                logResponse(response);
            }

            public  void logResponse (BaseBean response) {
                LivingLog.e(TAG, "onResponse() called with: response = [" + response + "]");
            }

            @Override
            public void onAsyncResponse(BaseBean response) {

            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseBean response) {
                logFailure(error, errno, msg, response);
            }

            public void logFailure (HttpError error, int errno, String msg, BaseBean response) {
                LivingLog.e(TAG, "onFailure() called with: e = [" + error + "], errno = [" + errno + "], msg = [" + msg + "], response = [" + response + "]");
            }
        });


        PermissionManager manager = new PermissionManager();
        // muid is added only when the device id may be read, and qdasM2 only when no permission is
        // denied, where a null list counts as none denied; ssaid is added in every case.
        if (manager.canReadDeviceId(context)) request.addParam("muid", Utils.getMuid());
        List<String> list = manager.getDeniedPermissions(context);
        if (list == null || list.size() == 0) request.addParam("qdasM2", QHStatAgent.getM2(context));
        request.addParam("ssaid", Utils.getSsaid());
        HttpClientNative.send(request);
    }

    private static String buildUrl () {
        StringBuffer buffer = new StringBuffer(HttpConstant.Other.ANDROID_ID_STATISTIC);
        ExtraInfo info = HttpUtils.getExtraInfo();
        buffer.append("?userid=" + info.userid);
        buffer.append("&deviceid=" + info.deviceId);
        buffer.append("&platform=android");
        buffer.append("&network=" + info.network);
        buffer.append("&version=" + info.version);
        buffer.append("&rand=" + info.rand);
        // platform and netspeed are fixed values, not measured ones.
        buffer.append("&netspeed=1024");
        buffer.append("&time=" + info.time);
        buffer.append("&channel=" + AppEnvLite.getChannel());
        // The concatenation runs before append, so if Security.init throws, no guid parameter is
        // added at all and the URL ends with the channel.
        try {
            buffer.append("&guid=" + Security.init(AppEnvLite.getContext(), info, AppEnvLite.guidKey));
        } catch(Exception e) {

        }
        return buffer.toString();

    }
}
