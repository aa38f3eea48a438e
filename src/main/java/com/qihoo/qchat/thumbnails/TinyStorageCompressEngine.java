/*
 * Shrinks an image into a WebP file of at most 2048 bytes at a given target path. compress tries
 * doCompress with inSampleSize 1, 2, 4, 8 and 16 in turn, and each attempt lowers WebP quality
 * until the encoded size fits or quality drops to 10 or below. The first attempt that fits is
 * written to the target and returned. Null means no attempt fit or the source could not be
 * decoded.
 */
package com.qihoo.qchat.thumbnails;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.qihoo.qchat.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class TinyStorageCompressEngine {

    private final String TAG = "TinyStorageCompressEngine";
    private Bitmap tagBitmap;
    private File srcImg;
    private File tagImg;
    private final long MAX_SIZE = 2 * 1024;
    private final long DOUBLE_MAX_SIZE = MAX_SIZE * 2;
    private final long TRIPLE_MAX_SIZE = MAX_SIZE * 3;

    TinyStorageCompressEngine(File srcImg, File tagImg) throws IOException {
        this.tagImg = tagImg;
        this.srcImg = srcImg;
    }

    private File doCompress(int computeSize) throws IOException, OutOfMemoryError{

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = computeSize;
        tagBitmap = BitmapFactory.decodeFile(srcImg.getAbsolutePath(), options);
        File res = null;
        if (tagBitmap == null) {
            Logger.i(TAG, "ddyy compress tagBitmap is null");
            return null;
        }

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        int rate = 90;
        tagBitmap.compress(Bitmap.CompressFormat.WEBP, rate, stream);
        // Quality drops by 20 while the output exceeds 4096 bytes, else by 10; an image that stays
        // large goes 90, 70, 50, 30, 10 and then stops.
        while (rate > 10 && stream.size() > MAX_SIZE) {
            if (stream.size() > DOUBLE_MAX_SIZE) {
                rate = rate - 20;
            } else {
                rate = rate - 10;
            }
            stream.reset();
            tagBitmap.compress(Bitmap.CompressFormat.WEBP, rate, stream);
            Logger.i(TAG, "ddyy inSampleSize: " + computeSize + " , computeSize rate:" + rate + "stream size:" + stream.size());
        }

        tagBitmap.recycle();
        // The target file is written only when the last encoding fits, so a failed attempt leaves
        // it untouched.
        boolean isSuccess  = stream.size() <= MAX_SIZE;
        if (isSuccess) {
            FileOutputStream fos = new FileOutputStream(tagImg);
            try {
                fos.write(stream.toByteArray());
                fos.flush();
            } finally {
                fos.close();
            }
        }

        stream.close();
        return isSuccess ? tagImg : res;
    }

    File compress() throws IOException, OutOfMemoryError {
        File res = null;
        int computeSize = 1;
        while (res == null && computeSize <= 16) {
            res = doCompress(computeSize);
            computeSize *= 2;
        }
        return res;
    }
}
