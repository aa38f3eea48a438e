/*
 * Rounds the corners of a loaded bitmap and posts the standard notification through
 * PushNotification.postNotificationWithBitmap. It takes the notification, message, intent, title
 * and a fallback bitmap from the PushNotification$1 object it is given. When the source is null or
 * recycled, when rounding yields nothing usable, or when rounding throws, that fallback bitmap is
 * posted instead.
 */
package com.bralefen.push.notification;

import android.graphics.Bitmap;

import com.bralefen.utils.BitmapUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.JobWorker;

class RoundedBitmapTask extends JobWorker.Task<Object> {
    final Bitmap bitmap;
    final PushNotification$1 outer;
    RoundedBitmapTask(final PushNotification$1 outer, final Bitmap bitmap) {
        this.outer = outer;
        this.bitmap = bitmap;
    }
    @Override
    public void onComplete(final Object o) {
        if (this.bitmap != null && !this.bitmap.isRecycled()) {
            try {
                // postNotification catches its own exceptions, so this try mainly guards the
                // rounding call.
                final Bitmap roundedBitmap = BitmapUtils.getRoundedCornerBitmap(this.bitmap, DisplayUtils.dip2px(6.0f));
                if (roundedBitmap != null && !roundedBitmap.isRecycled()) {
                    PushNotification.postNotificationWithBitmap(this.outer.notification, this.outer.message, this.outer.intent, this.outer.title, roundedBitmap);
                    return;
                }
                PushNotification.postNotificationWithBitmap(this.outer.notification, this.outer.message, this.outer.intent, this.outer.title, this.outer.bitmap);
                return;
            }
            catch (Exception ex) {
                PushNotification.postNotificationWithBitmap(this.outer.notification, this.outer.message, this.outer.intent, this.outer.title, this.outer.bitmap);
                return;
            }
        }
        // Reached only when the source bitmap is null or recycled.
        PushNotification.postNotificationWithBitmap(this.outer.notification, this.outer.message, this.outer.intent, this.outer.title, this.outer.bitmap);
    }
}
