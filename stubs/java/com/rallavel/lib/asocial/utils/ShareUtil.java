// Stand-in for the social library's share helpers: url and file checks, the picture encodings the
// share messages carry (JPEG bytes squeezed under a size in kilobytes) and the share watermark.
package com.rallavel.lib.asocial.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.bralefen.bean.feed.BaseFocusFeed;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class ShareUtil {

    public static boolean isNetworkUrl(String path) {
        return !TextUtils.isEmpty(path) && (path.startsWith("http://") || path.startsWith("https://"));
    }

    public static boolean isLocalFile(String path) {
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }

    public static Bitmap decodeLocalBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /** JPEG bytes of the bitmap at the best quality that stays under maxKb kilobytes. */
    public static byte[] bitmapToBytes(Bitmap bitmap, int maxKb) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() > maxKb * 1024 && quality > 10) {
            out.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return out.toByteArray();
    }

    /** A thumbnail (at most 150 pixels a side) under maxKb kilobytes. */
    public static byte[] bitmapToThumbBytes(Bitmap bitmap, int maxKb) {
        return bitmapToBytes(scaleDown(bitmap, 150), maxKb);
    }

    /** A mini program cover (at most 500 pixels a side) under maxKb kilobytes. */
    public static byte[] bitmapToMiniProgramBytes(Bitmap bitmap, int maxKb) {
        return bitmapToBytes(scaleDown(bitmap, 500), maxKb);
    }

    /** The watermark of a shared dynamic: its author's id. */
    public static String getWaterText(BaseFocusFeed feed) {
        if (feed == null || feed.author == null || TextUtils.isEmpty(feed.author.uid)) {
            return "";
        }
        return "ID:" + feed.author.uid;
    }

    /** The watermark of a clip recorded in a room (from names the room's page): the recording user's id. */
    public static String getWaterMarkText(String from) {
        String uid = com.bralefen.user.UserUtilsLite.getUserId();
        return TextUtils.isEmpty(uid) ? "" : "ID:" + uid;
    }

    private static Bitmap scaleDown(Bitmap bitmap, int maxSide) {
        if (bitmap == null) {
            return null;
        }
        int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (side <= maxSide) {
            return bitmap;
        }
        float scale = maxSide / (float) side;
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }
}
