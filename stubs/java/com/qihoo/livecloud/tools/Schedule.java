package com.qihoo.livecloud.tools;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Stand-in for the live-cloud SDK's stream scheduler (the SDK is not served by any registry).
 * The scheduler address that the caller passes is not called: every request goes to this machine,
 * the setting {@code bralefen.backend} (default {@code http://127.0.0.1:18080}) plus
 * {@code /LiveCloud/schedule}, with the request's values as query parameters. The answer is the
 * app's envelope ({@code errno} 0 and a {@code data} object holding sn, app_id, app_key, isp, token,
 * aes_key, main, back, proto, encode). The callback runs on the request's thread: event 4 with the
 * addresses, or event 5 with the HTTP status (or -1 when no answer came). A destroyed session gets
 * no callback; a stream name that was scheduled once needs no new schedule.
 */
public class Schedule {
    public static final int EVENT_SUCCESS = 4;
    public static final int EVENT_FAILED = 5;

    private static final Set<String> sActive = ConcurrentHashMap.newKeySet();
    private static final Map<String, ServerAddrs> sScheduled = new ConcurrentHashMap<>();

    static String endpoint() {
        String base = System.getProperty("bralefen.backend", "http://127.0.0.1:18080");
        while (base.endsWith("/")) base = base.substring(0, base.length() - 1);
        return base + "/LiveCloud/schedule";
    }

    public static boolean scheduleDoscheduling(final String sid, String url, int delaySecond, String actionType,
                                               String token, int vt, int proto, String ssn, String pksn,
                                               String sign, final String encodeType, String rateType,
                                               String streamType, final ScheduleCallBack callBack) {
        if (sid == null || callBack == null) {
            return false;
        }
        final StringBuilder q = new StringBuilder(endpoint());
        q.append("?sid=").append(enc(sid)).append("&action=").append(enc(actionType))
                .append("&token=").append(enc(token)).append("&vt=").append(vt)
                .append("&proto=").append(proto).append("&ssn=").append(enc(ssn))
                .append("&pksn=").append(enc(pksn)).append("&sign=").append(enc(sign))
                .append("&encode=").append(enc(encodeType)).append("&rate=").append(enc(rateType))
                .append("&stream=").append(enc(streamType)).append("&delay=").append(delaySecond);
        sActive.add(sid);
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                int code = -1;
                ServerAddrs addrs = null;
                try {
                    HttpURLConnection c = (HttpURLConnection) new URL(q.toString()).openConnection();
                    c.setConnectTimeout(5000);
                    c.setReadTimeout(5000);
                    code = c.getResponseCode();
                    if (code == 200) {
                        JSONObject o = new JSONObject(read(c.getInputStream()));
                        JSONObject data = o.optJSONObject("data");
                        if (o.optInt("errno", -1) == 0 && data != null) {
                            addrs = new ServerAddrs(data, encodeType);
                        } else {
                            code = o.optInt("errno", -1);
                        }
                    }
                    c.disconnect();
                } catch (Exception e) {
                    Logger.w("Schedule", "schedule request failed: " + e);
                }
                if (!sActive.remove(sid)) {
                    return;
                }
                if (addrs != null) {
                    sScheduled.put(addrs.getSn(), addrs);
                    callBack.scheduleState(EVENT_SUCCESS, 0, sid, addrs);
                } else {
                    callBack.scheduleState(EVENT_FAILED, code, sid, null);
                }
            }
        }, "Schedule-" + sid);
        t.start();
        return true;
    }

    public static boolean scheduleIsNecessary(String sn) {
        return sn == null || !sScheduled.containsKey(sn);
    }

    public static void scheduleDestroy(String sid) {
        if (sid != null) {
            sActive.remove(sid);
        }
    }

    private static String enc(String s) {
        try {
            return s == null ? "" : URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) > 0) out.write(b, 0, n);
        in.close();
        return out.toString("UTF-8");
    }
}
