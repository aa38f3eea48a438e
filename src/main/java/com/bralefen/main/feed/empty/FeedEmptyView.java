package com.bralefen.main.feed.empty;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.main.feed.linear.RecommendFollowView;

/**
 * The focus list's empty state: a text and a button whose tap is reported to the {@link Listener}
 * with the empty state's type (0 asks for the people to follow, 1 for the live tab).
 */
public class FeedEmptyView extends LinearLayout {

    /** Told of a tap on the empty state's button. */
    public interface Listener {
        void onEmptyClick(View view, int type);
    }

    public final TextView emptyText;
    public final TextView actionButton;
    private Listener listener;
    private RecommendFollowView.Listener followListener;
    private int type;

    public FeedEmptyView(Context context) {
        this(context, null);
    }

    public FeedEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        float density = context.getResources().getDisplayMetrics().density;
        setPadding(0, (int) (120 * density), 0, 0);
        emptyText = new TextView(context);
        emptyText.setGravity(Gravity.CENTER);
        emptyText.setText("暂无关注动态");
        addView(emptyText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        actionButton = new TextView(context);
        actionButton.setGravity(Gravity.CENTER);
        actionButton.setText("去看看");
        LayoutParams buttonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        buttonParams.topMargin = (int) (12 * density);
        addView(actionButton, buttonParams);
        actionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onEmptyClick(FeedEmptyView.this, type);
                }
            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** For the users recommended on the empty state: their avatar taps and exposures. */
    public void setListener(RecommendFollowView.Listener followListener) {
        this.followListener = followListener;
    }

    /** The empty state the button reports (see {@link Listener}). */
    public void setType(int type) {
        this.type = type;
    }

    /** Back to the first empty state. */
    public void reset() {
        type = 0;
    }
}
