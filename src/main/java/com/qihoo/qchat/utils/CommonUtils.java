package com.qihoo.qchat.utils;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.utils.NetworkUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Small conversions of the chat SDK: booleans stored as 0/1, ids kept as text, trace ids and dates.
 */
public class CommonUtils {

    public static int bool2int(boolean value) {
        return value ? 1 : 0;
    }

    public static boolean int2bool(int value) {
        return value != 0;
    }

    /**
     * The number in the text, or 0 when it is empty or not a number.
     */
    public static int str2int(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The number in the text, or 0 when it is empty or not a number.
     */
    public static long str2long(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0L;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /**
     * Now, in seconds since the epoch.
     */
    public static long currentSecond() {
        return System.currentTimeMillis() / 1000L;
    }

    /**
     * The day of this time as yyyy-MM-dd in the device's time zone.
     */
    public static String convDate(long timeMillis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(timeMillis));
    }

    /**
     * A new id that ties a request to its log lines.
     */
    public static String genTraceId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * The items joined with the separator, for example "1,2,3". Null or empty gives "".
     */
    public static String join(Collection<?> items, char separator) {
        if (items == null || items.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Object item : items) {
            if (sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(item);
        }
        return sb.toString();
    }

    /**
     * The whole file, or null when the path is empty or the file cannot be read.
     */
    public static byte[] getFileBytes(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        byte[] data = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int offset = 0;
            while (offset < data.length) {
                int read = in.read(data, offset, data.length - offset);
                if (read < 0) {
                    break;
                }
                offset += read;
            }
            return data;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * A nickname as stored in the message table (URL-encoded UTF-8) back to plain text. Text that
     * is not validly encoded is returned as it is; null gives "".
     */
    public static String nicknameDecode(String nickname) {
        if (nickname == null) {
            return "";
        }
        try {
            return URLDecoder.decode(nickname, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return nickname;
        }
    }

    public static boolean isNetWorkConnected(Context context) {
        return NetworkUtils.isNetworkConnected(context);
    }
}
