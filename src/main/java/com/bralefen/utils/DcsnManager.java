package com.bralefen.utils;

import com.bralefen.user.UserUtilsLite;

/**
 * The dcsn of a paying request, which tells one request from its repeats: the user id, the parts
 * the caller names (what and where) and the current millis, joined with no separator, as the other
 * requests of the tree build theirs.
 */
public class DcsnManager {

    public static String getDcsn(String... parts) {
        StringBuilder builder = new StringBuilder(UserUtilsLite.getUserId());
        for (String part : parts) {
            builder.append(part);
        }
        return builder.append(System.currentTimeMillis()).toString();
    }
}
