package com.qihoo.vplayer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.bralefen.core.manager.util.NetworkMonitor;

import java.io.File;

/**
 * The player's links to the system: the network kind, the media scanner, and the start of the
 * player screen. The player core is built into the app, so it is always ready.
 */
final class ConnectivityHelper {

    private ConnectivityHelper() {
    }

    static boolean isReady() {
        return true;
    }

    static boolean isWifiConnected(Context context) {
        return NetworkMonitor.isWifi(context);
    }

    static boolean isMobileConnected(Context context) {
        return NetworkMonitor.isMobile(context);
    }

    /** Asks the media scanner to index the file (a screenshot) so the gallery shows it. */
    static void scanMediaFile(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(new File(path)));
        context.sendBroadcast(intent);
    }

    /** Opens the player screen on the url, through the proxy when one is given. */
    static void startPlayer(Context context, String url, String proxy) {
        Intent intent = new Intent(context, PlayerActivity.class);
        intent.setData(Uri.parse(url));
        if (!TextUtils.isEmpty(proxy)) {
            intent.putExtra("video_proxy", proxy);
        }
        context.startActivity(intent);
    }
}
