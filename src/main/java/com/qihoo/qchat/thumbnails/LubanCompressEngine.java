package com.qihoo.qchat.thumbnails;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Makes the thumbnail of a chat picture the way the Luban compression does: the picture is decoded
 * with a sample size that follows its long side and its aspect ratio, and written as a JPEG of
 * quality 60.
 */
public class LubanCompressEngine {

    private static final int QUALITY = 60;

    private final File srcImg;
    private final File tagImg;

    LubanCompressEngine(File srcImg, File tagImg) throws IOException {
        this.srcImg = srcImg;
        this.tagImg = tagImg;
    }

    /** Sample size for a picture of this size (1 keeps it as it is). */
    static int computeSize(int srcWidth, int srcHeight) {
        srcWidth = srcWidth % 2 == 1 ? srcWidth + 1 : srcWidth;
        srcHeight = srcHeight % 2 == 1 ? srcHeight + 1 : srcHeight;
        int longSide = Math.max(srcWidth, srcHeight);
        int shortSide = Math.min(srcWidth, srcHeight);
        if (longSide <= 0) {
            return 1;
        }
        float scale = (float) shortSide / longSide;
        if (scale <= 1 && scale > 0.5625f) {
            if (longSide < 1664) {
                return 1;
            } else if (longSide < 4990) {
                return 2;
            } else if (longSide < 10240) {
                return 4;
            } else {
                return longSide / 1280;
            }
        } else if (scale <= 0.5625f && scale > 0.5f) {
            return longSide / 1280 == 0 ? 1 : longSide / 1280;
        } else {
            return (int) Math.ceil(longSide / (1280.0 / scale));
        }
    }

    /** The thumbnail file, or null when the picture cannot be decoded. */
    File compress() throws IOException, OutOfMemoryError {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcImg.getAbsolutePath(), bounds);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = Math.max(1, computeSize(bounds.outWidth, bounds.outHeight));
        Bitmap bitmap = BitmapFactory.decodeFile(srcImg.getAbsolutePath(), options);
        if (bitmap == null) {
            return null;
        }
        try (FileOutputStream out = new FileOutputStream(tagImg)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
            out.flush();
        } finally {
            bitmap.recycle();
        }
        return tagImg;
    }
}
