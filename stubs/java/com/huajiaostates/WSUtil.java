// Stand-in for the statistics SDK's network helper (com.huajiaostates.WSUtil), which the first
// commit lacks: the current network's type as a word ("wifi", "mobile", "none"), read from
// Android's ConnectivityManager; the web screens add it to page urls as "network".
package com.huajiaostates;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

public class WSUtil {

    public static String getNetWorkType(Context context) {
        ConnectivityManager cm = context == null ? null
                : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = cm == null ? null : cm.getNetworkCapabilities(cm.getActiveNetwork());
        if (caps == null) {
            return "none";
        }
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return "wifi";
        }
        return caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ? "mobile" : "other";
    }
}
