package com.bralefen.main.feed.linear;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.bean.feed.PublishFeed;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtils;

/**
 * The row of a dynamic being published: its state, the upload progress and a delete button that
 * hands the task's id to the {@link DeletePublishListener}.
 */
public class LinearPublishView extends LinearLayout {

    public interface DeletePublishListener {
        void onDelete(String pubId);
    }

    private final TextView stateView;
    private final ProgressBar progressBar;
    private final TextView deleteView;
    private DeletePublishListener deleteListener;
    private PublishFeed feed;

    public LinearPublishView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = DisplayUtils.dip2px(12f);
        setPadding(pad, pad, pad, pad);
        stateView = new TextView(context);
        stateView.setTextColor(Color.DKGRAY);
        addView(stateView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
        lp.setMarginStart(pad);
        lp.setMarginEnd(pad);
        addView(progressBar, lp);
        deleteView = new TextView(context);
        deleteView.setText(R.string.publish_delete);
        deleteView.setTextColor(Color.RED);
        deleteView.setOnClickListener(v -> {
            if (deleteListener != null && feed != null) {
                deleteListener.onDelete(feed.pubId);
            }
        });
        addView(deleteView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setDeleteListener(DeletePublishListener listener) {
        deleteListener = listener;
    }

    /** Shows the feed's upload: its percent, or published once it reaches 100. */
    public void bind(PublishFeed feed) {
        this.feed = feed;
        progressBar.setProgress(feed.progress);
        if (feed.progress >= 100) {
            stateView.setText(R.string.publish_success);
        } else {
            stateView.setText(StringUtils.getString(R.string.publish_progress, feed.progress));
        }
    }
}
