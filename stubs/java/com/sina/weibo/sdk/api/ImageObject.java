// Stand-in for the legacy Weibo share SDK (obfuscated names, no registry serves it): the image
// part of a Weibo message.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class ImageObject {
    /** The image as JPEG bytes (what the Weibo app receives). */
    public byte[] imageData;

    /** Sets the image: the bitmap is compressed into imageData; null clears it. */
    public void b(Bitmap bitmap) {
        if (bitmap == null) {
            imageData = null;
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        imageData = out.toByteArray();
    }
}
