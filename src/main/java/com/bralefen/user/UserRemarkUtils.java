package com.bralefen.user;

import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The remarks (friend notes) the logged-in user gave other users, by uid. Nothing in the bean and
 * push files writes them yet; the writer belongs to the class's own list.
 * (Written from another list with only the members the bean and push files need.)
 */
public class UserRemarkUtils {

    private static final Map<String, String> REMARKS = new ConcurrentHashMap<>();

    /**
     * The remark for this uid, or null when there is none.
     */
    public static String getRemark(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return null;
        }
        return REMARKS.get(uid);
    }
}
