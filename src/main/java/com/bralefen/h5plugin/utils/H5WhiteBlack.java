// Written for the build: the first commit lacks it. The web screens' link rules, read from the
// cloud-control JSON "webview_black_white_schema_list" ({black_list, white_list, schema_list}, the
// lists H5InnerFragment reads too): a jump scheme is the app's own scheme or one of schema_list; a
// whitelisted url's host is a white_list entry or a subdomain of one, and not in black_list.
package com.bralefen.h5plugin.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.bralefen.manager.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class H5WhiteBlack {
    public static final H5WhiteBlack instance = new H5WhiteBlack();

    public static H5WhiteBlack getInstance() {
        return instance;
    }

    private static List<String> list(String key) {
        List<String> out = new ArrayList<>();
        try {
            JSONArray array = new JSONObject(PreferenceManager.getWebViewSchemaConfig()).optJSONArray(key);
            for (int i = 0; array != null && i < array.length(); i++) {
                out.add(array.optString(i));
            }
        } catch (Exception e) {
            // no configuration yet: empty lists
        }
        return out;
    }

    public boolean isJumpScheme(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (url.startsWith("bralefen://")) {
            return true;
        }
        for (String schema : list("schema_list")) {
            if (!TextUtils.isEmpty(schema) && url.startsWith(schema)) {
                return true;
            }
        }
        return false;
    }

    public boolean isInWhiteList(String url) {
        return getHouseholds(url) != null;
    }

    /** The white_list entry that the url's host falls under (the cookie domain), or null. */
    public String getHouseholds(String url) {
        String host = TextUtils.isEmpty(url) ? null : Uri.parse(url).getHost();
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        for (String black : list("black_list")) {
            if (!TextUtils.isEmpty(black) && host.contains(black)) {
                return null;
            }
        }
        for (String white : list("white_list")) {
            String bare = white.startsWith(".") ? white.substring(1) : white;
            if (!bare.isEmpty() && (host.equals(bare) || host.endsWith("." + bare))) {
                return white;
            }
        }
        return null;
    }
}
