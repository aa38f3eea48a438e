package com.bralefen.push.notification;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bralefen.push.bean.BasePushMessage;
import com.bralefen.utils.JobWorker;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * The custom-layout notification's avatar load: the loaded avatar goes to BitmapCopyTask; when it
 * fails, the notification is posted without a picture.
 */
class PushNotification$2 extends CustomTarget<Bitmap> {
    final PushNotification notification;
    final Intent intent;
    final BasePushMessage message;

    PushNotification$2(PushNotification notification, Intent intent, BasePushMessage message) {
        this.notification = notification;
        this.intent = intent;
        this.message = message;
    }

    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        JobWorker.submit(new BitmapCopyTask(this, resource));
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        PushNotification.postRemoteViewStatic(notification, intent, message, null);
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
    }
}
