package com.bralefen.push.notification;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bralefen.push.bean.BasePushMessage;
import com.bralefen.utils.JobWorker;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * The system-style notification's picture load: the loaded picture goes to RoundedBitmapTask;
 * when it fails, the notification is posted with the placeholder picture it was given.
 */
class PushNotification$1 extends CustomTarget<Bitmap> {
    final PushNotification notification;
    final BasePushMessage message;
    final Intent intent;
    final String title;
    final Bitmap bitmap;

    PushNotification$1(PushNotification notification, BasePushMessage message, Intent intent, String title, Bitmap bitmap) {
        this.notification = notification;
        this.message = message;
        this.intent = intent;
        this.title = title;
        this.bitmap = bitmap;
    }

    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        JobWorker.submit(new RoundedBitmapTask(this, resource));
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        PushNotification.postNotificationWithBitmap(notification, message, intent, title, bitmap);
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
    }
}
