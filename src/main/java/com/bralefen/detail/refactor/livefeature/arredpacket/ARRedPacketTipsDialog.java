package com.bralefen.detail.refactor.livefeature.arredpacket;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;

/** How the AR red packet is played: the usage picture of the schedule, closed by a tap. */
public class ARRedPacketTipsDialog extends Dialog {
    final SimpleDraweeView imageView;

    public ARRedPacketTipsDialog(Context context) {
        super(context);
        imageView = new SimpleDraweeView(context);
        int size = (int) (300 * context.getResources().getDisplayMetrics().density);
        setContentView(imageView, new ViewGroup.LayoutParams(size, size * 4 / 3));
        imageView.setOnClickListener(v -> dismiss());
    }

    public void showWithImage(String url) {
        FrescoImageLoader.getInstance().loadImage(imageView, url);
        show();
    }
}
