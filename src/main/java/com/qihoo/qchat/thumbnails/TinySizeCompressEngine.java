package com.qihoo.qchat.thumbnails;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Makes the tiny preview of a chat picture from its thumbnail: scaled so that its long side is at
 * most 240 px, written as WEBP of quality 80 (TinyStorageCompressEngine then shrinks it to the
 * size that is sent with the message).
 */
public class TinySizeCompressEngine {

    private static final int MAX_SIDE = 240;
    private static final int QUALITY = 80;

    private final File srcImg;
    private final File tagImg;

    TinySizeCompressEngine(File srcImg, File tagImg) throws IOException {
        this.srcImg = srcImg;
        this.tagImg = tagImg;
    }

    /** The preview file, or null when the picture cannot be decoded. */
    File compress() throws IOException, OutOfMemoryError {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcImg.getAbsolutePath(), bounds);
        int longSide = Math.max(bounds.outWidth, bounds.outHeight);

        BitmapFactory.Options options = new BitmapFactory.Options();
        int sample = 1;
        while (longSide / (sample * 2) >= MAX_SIDE) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        Bitmap decoded = BitmapFactory.decodeFile(srcImg.getAbsolutePath(), options);
        if (decoded == null) {
            return null;
        }
        Bitmap tiny = decoded;
        int side = Math.max(decoded.getWidth(), decoded.getHeight());
        if (side > MAX_SIDE) {
            float scale = (float) MAX_SIDE / side;
            tiny = Bitmap.createScaledBitmap(decoded, Math.max(1, Math.round(decoded.getWidth() * scale)),
                    Math.max(1, Math.round(decoded.getHeight() * scale)), true);
        }
        try (FileOutputStream out = new FileOutputStream(tagImg)) {
            tiny.compress(Bitmap.CompressFormat.WEBP, QUALITY, out);
            out.flush();
        } finally {
            if (tiny != decoded) {
                tiny.recycle();
            }
            decoded.recycle();
        }
        return tagImg;
    }
}
