package com.bralefen.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import com.bralefen.detail.view.DownloadIndicator;
import com.bralefen.dynamicloader.DynamicLoadListener;
import com.bralefen.dynamicloader.DynamicLoaderMgr;
import com.bralefen.dynamicloader.FilesWishList;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Shown while the files a feature needs are downloaded (the link-mic engine unless other files
 * are named): it starts the download when shown, shows the progress, and closes when the
 * download ends, telling the listener whether the files are there. Closing it earlier stops
 * listening; the download itself goes on.
 */
public class DownloadIndicatorDialog extends Dialog implements DynamicLoadListener {

    public interface DownloadListener {
        void onSuccess();

        void onFailed(DynamicLoadListener.CompleteType type);
    }

    private final DownloadListener listener;
    private final String[] files;
    private final DownloadIndicator indicator;
    private boolean started;

    public DownloadIndicatorDialog(Context context, DownloadListener listener) {
        this(context, listener, FilesWishList.LIANMAI);
    }

    public DownloadIndicatorDialog(Context context, DownloadListener listener, String[] files) {
        super(context);
        this.listener = listener;
        this.files = files;
        indicator = new DownloadIndicator(context);
        int pad = (int) (20 * context.getResources().getDisplayMetrics().density);
        indicator.setPadding(pad, pad, pad, pad);
        indicator.setTextColor(Color.WHITE);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xCC000000);
        bg.setCornerRadius(pad / 2f);
        indicator.setBackground(bg);
        setContentView(indicator);
        setCanceledOnTouchOutside(false);
    }

    public void setStateDelegate(DownloadIndicator.StateDelegate delegate) {
        indicator.setStateDelegate(delegate);
    }

    @Override
    public void show() {
        super.show();
        if (started) {
            return;
        }
        started = true;
        Map<String, Integer> map = new LinkedHashMap<>();
        if (files != null) {
            for (String f : files) {
                map.put(f, 100);
            }
        }
        DynamicLoaderMgr.getInstance().downloadFiles(this, map);
    }

    @Override
    public void dismiss() {
        DynamicLoaderMgr.getInstance().removeListener(this);
        started = false;
        super.dismiss();
    }

    @Override
    public void onProgress(float progress) {
        indicator.setProgress(progress);
    }

    @Override
    public void onComplete(boolean success, CompleteType type) {
        if (isShowing()) {
            super.dismiss();
        }
        if (listener == null) {
            return;
        }
        if (success) {
            listener.onSuccess();
        } else {
            listener.onFailed(type);
        }
    }
}
