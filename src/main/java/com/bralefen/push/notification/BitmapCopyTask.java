/*
 * Takes a loaded avatar bitmap and posts the custom-layout notification through
 * PushNotification.postRemoteViewStatic. It uses the notification, intent and message held by the
 * PushNotification$2 object it is given. A null or recycled source, a failed copy or any exception
 * posts the same notification without an image.
 */
package com.bralefen.push.notification;

import android.graphics.Bitmap;

import com.bralefen.utils.JobWorker;

class BitmapCopyTask extends JobWorker.Task<Object> {
    final Bitmap bitmap;
    final PushNotification$2 outer;
    BitmapCopyTask(final PushNotification$2 outer,final Bitmap bitmap) {
        this.outer = outer;
        this.bitmap = bitmap;
    }
    @Override
    public void onComplete(final Object o) {
        if (this.bitmap == null || this.bitmap.isRecycled()) {
            PushNotification.postRemoteViewStatic(this.outer.notification, this.outer.intent, this.outer.message, null);
            return;
        }
        // A failure inside the posting call that carries the copy also lands in the catch, so the
        // notification is posted again once, without an image.
        try {
            final Bitmap copiedBitmap = Bitmap.createBitmap(this.bitmap);
            if (copiedBitmap != null && !copiedBitmap.isRecycled()) {
                PushNotification.postRemoteViewStatic(this.outer.notification, this.outer.intent, this.outer.message, copiedBitmap);
                return;
            }
            PushNotification.postRemoteViewStatic(this.outer.notification, this.outer.intent, this.outer.message, null);
        }
        catch (Exception ex) {
            PushNotification.postRemoteViewStatic(this.outer.notification, this.outer.intent, this.outer.message, null);
        }
    }
}
