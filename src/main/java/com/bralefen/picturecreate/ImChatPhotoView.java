package com.bralefen.picturecreate;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * A chat image over the whole screen. Extras: originalUrl (shown when set), thumbUrl (shown
 * otherwise), isSelf. A tap closes it.
 */
public class ImChatPhotoView extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SimpleDraweeView image = new SimpleDraweeView(this);
        image.setBackgroundColor(0xff000000);
        setContentView(image);
        String original = getIntent().getStringExtra("originalUrl");
        String thumb = getIntent().getStringExtra("thumbUrl");
        String address = !TextUtils.isEmpty(original) ? original : thumb;
        if (!TextUtils.isEmpty(address)) {
            FrescoImageLoader.getInstance().loadImage(image, address.startsWith("/") ? "file://" + address : address);
        }
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
